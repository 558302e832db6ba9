/*
 * Decides whether the nota in the editor conflicts with its server copy, and if so fills
 * conflictDialog for CreationScreen to show. It stops as early as it can. First come the cheap
 * session and timestamp checks, then one fetch, then the timestamp check again with the fetched
 * value, and last the test for unsaved local changes.
 */
package art.abior.android.ui.creation

import androidx.compose.runtime.MutableState
import art.abior.android.data.realtime.NotaUpdatedEvent
import java.time.OffsetDateTime

/**
 * Revisa si la nota en edición cambió en el servidor mientras hay cambios locales sin guardar; si
 * es así, abre el diálogo de conflicto con las dos versiones. Un evento originado en esta misma
 * sesión, o una versión ya sincronizada o ya descartada con "Quedarme con mi versión", no es
 * conflicto. Sin cambios locales tampoco hay conflicto.
 */
internal suspend fun checkNotaConflict(
    formatState: FormatState,
    mySessionId: MutableState<String>,
    localOverrideAt: MutableState<String>,
    lastServerSyncedAt: MutableState<String>,
    serverAliasOnLoad: MutableState<String>,
    title: MutableState<String>,
    serverContenidoOnLoad: MutableState<String>,
    notaContent: MutableState<String>,
    conflictDialog: MutableState<NotaConflictData?>,
    id: String,
    updated: String? = null,
    originSessionId: String? = null,
) {
    if (originSessionId != null && originSessionId == mySessionId.value) return
    // Checked before fetching, so a timestamp already synced or already overridden costs no
    // request.
    if (updated != null && (updated == lastServerSyncedAt.value || updated == localOverrideAt.value)) return
    // Any exception or unsuccessful response ends the check with no dialog.
    val server = try {
        fetchNota(id).takeIf { it.isSuccessful }?.body()
    } catch (_: Exception) {
        null
    } ?: return
    val serverUpdated = server.updated ?: updated.orEmpty()
    // Repeated with the fetched timestamp, which also covers calls made without updated.
    if (serverUpdated == lastServerSyncedAt.value || serverUpdated == localOverrideAt.value) return
    // Both sides are in serialized form, because applyServer stores serverContenidoOnLoad through
    // the same serializer.
    val localDirty = title.value != serverAliasOnLoad.value ||
        serializeNotaToHtml(notaContent.value, formatState) != serverContenidoOnLoad.value
    if (!localDirty) return
    // The local snapshot is stamped with the current time. The server one shows a plain preview
    // and keeps the raw html and its format, so it can be loaded as is.
    conflictDialog.value = NotaConflictData(
        local = NotaSnapshot(title.value, notaContent.value, OffsetDateTime.now().toString()),
        server = NotaSnapshot(server.alias, toPlainPreview(server.contenido), serverUpdated),
        serverContenidoHtml = server.contenido,
        serverFormatState = formatStateFromHtml(server.contenido),
    )
}

/** Guarda el último evento de actualización de la nota para mostrar el aviso. */
internal fun setConflictBannerEvent(conflictBannerEvent: MutableState<NotaUpdatedEvent?>, ev: NotaUpdatedEvent) {
    conflictBannerEvent.value = ev
}
