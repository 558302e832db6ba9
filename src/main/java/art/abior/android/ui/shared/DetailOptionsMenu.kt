/*
 * Builds the overflow menu of a detail screen and the shared helpers behind its entries.
 * defaultDetailMenuActions assembles an ordered list of DetailMenuAction for one object. It reads
 * the favorite and follow state from ApiClient once per object and shows the admin-only entries
 * only when viewerCanAdmin is true. It takes screen-specific handlers from composition locals.
 * DetailOptionsMenu renders that list. toggleFavorito and toggleFollow send a toggle request and
 * return the server's new state or null, which the menu writes back into its state. buildAbiorUrl
 * maps a model name to the public link used by Share and the QR dialog.
 */
package art.abior.android.ui.shared

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Alarm
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.R
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.qr.ShowQrDialog
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.runtime.rememberCoroutineScope

/**
 * Composition locals let an ancestor screen supply handlers without passing them through every
 * call, and the first four receive (objectId, modelName). Each defaults to a no-op lambda, so the
 * menu still builds, and its entries do nothing, when no provider is present. Being static, a new
 * provided value recomposes the whole subtree under the provider, not only the readers.
 */
val LocalOnPermissionsClick = staticCompositionLocalOf<(String, String) -> Unit> { { _, _ -> } }
val LocalOnMetadataClick = staticCompositionLocalOf<(String, String) -> Unit> { { _, _ -> } }
val LocalOnDeleteObject = staticCompositionLocalOf<(String, String) -> Unit> { { _, _ -> } }
val LocalOnRecordatorioClick = staticCompositionLocalOf<(String, String) -> Unit> { { _, _ -> } }
val LocalOnQrScanned = staticCompositionLocalOf<(String) -> Unit> { {} }

@Composable
fun DetailOptionsMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    actions: List<DetailMenuAction>,
) {
    // The expanded flag and onDismiss are owned by the caller, and the menu only draws and reports
    // dismissal.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        containerColor = Abior.bgElevated,
    ) {
        // Every item runs its action and then onDismiss, so the menu closes after any choice. A
        // null color falls back to textPrimary for both the label and the icon, so a set color
        // tints both together.
        actions.forEach { action ->
            DropdownMenuItem(
                text = { Text(action.label, color = action.color ?: Abior.textPrimary, fontSize = 15.sp) },
                onClick = { action.onClick(); onDismiss() },
                leadingIcon = {
                    Icon(action.icon, null, Modifier.size(20.dp), tint = action.color ?: Abior.textPrimary)
                },
            )
        }
    }
}

/**
 * Opciones por defecto del menú de detalle.
 * Orden: Favorito, Seguir, Editar*, Invitar*, Compartir, QR, Permisos*, Metadata*, Recordatorio, acciones extra, Eliminar*
 * Los asteriscos indican opciones solo visibles cuando el viewer tiene admin sobre el objeto.
 */
@Composable
fun defaultDetailMenuActions(
    objectId: String,
    modelName: String,
    shareText: String,
    onEdit: () -> Unit = {},
    viewerCanAdmin: Boolean = true,
    extraActions: List<DetailMenuAction> = emptyList(),
): List<DetailMenuAction> {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on objectId, so moving to another object resets both flags to false until the
    // LaunchedEffect below reloads them.
    val isFavorite = remember(objectId) { mutableStateOf(false) }
    val isFollowing = remember(objectId) { mutableStateOf(false) }

    // QR dialog
    val showQr = remember { mutableStateOf(false) }
    // Because this function is composable, the dialog is placed in the composition wherever the
    // caller invokes it. It stays open until onClose clears showQr.
    if (showQr.value) {
        ShowQrDialog(
            url = buildAbiorUrl(modelName, objectId),
            title = shareText,
            onClose = { showQr.value = false },
        )
    }

    // Verificar estado inicial de favorito y follow
    LaunchedEffect(objectId, modelName) {
        // The effect restarts when objectId or modelName changes. The two lists are fetched one
        // after another on the IO dispatcher, and membership is decided by comparing objectId
        // only. The comparison with true turns a null body or null results into false. An
        // exception in the first call skips the second check and leaves both flags as they were.
        try {
            val api = ApiClient.api
            val favResp = withContext(Dispatchers.IO) { api.getMisFavoritos() }
            if (favResp.isSuccessful) {
                isFavorite.value = favResp.body()?.results?.any { it.objectId == objectId } == true
            }
            val iupResp = withContext(Dispatchers.IO) { api.getMisIupsSeguidos() }
            if (iupResp.isSuccessful) {
                isFollowing.value = iupResp.body()?.results?.any { it.objectId == objectId } == true
            }
        } catch (_: Exception) {}
    }

    // Locals must be read here during composition, since .current is not available inside the
    // onClick lambdas that later use these handlers.
    val onPermissionsClick = LocalOnPermissionsClick.current
    val onMetadataClick = LocalOnMetadataClick.current
    val onRecordatorioClick = LocalOnRecordatorioClick.current
    val onDeleteObject = LocalOnDeleteObject.current

    // The order of the add calls is the menu order. With viewerCanAdmin false the list is
    // Favorite, Follow, Share, QR, Reminder and then extraActions. With true, Edit, Invite,
    // Permissions, Metadata and Delete are added as well. The favorite and follow clicks run the
    // toggle in the remembered scope and update the state only on a non-null result, so a failed
    // call keeps the current icon and label.
    return buildList {
        // 1. Favorito (siempre)
        add(
            DetailMenuAction(
                icon = if (isFavorite.value) Icons.Filled.Star else Icons.Outlined.StarOutline,
                label = stringResource(if (isFavorite.value) R.string.action_remove_favorite else R.string.action_add_favorite),
                color = Color(0xFFFF9800),
                onClick = { scope.launch { toggleFavorito(context, objectId, modelName)?.let { isFavorite.value = it } } },
            )
        )
        // 2. Seguir (siempre)
        add(
            DetailMenuAction(
                icon = if (isFollowing.value) Icons.Outlined.Notifications else Icons.Outlined.NotificationsNone,
                label = stringResource(if (isFollowing.value) R.string.action_unfollow else R.string.action_follow),
                color = if (isFollowing.value) Abior.accentPrimary else null,
                onClick = { scope.launch { toggleFollow(context, objectId, modelName)?.let { isFollowing.value = it } } },
            )
        )
        // 3. Editar — solo si el viewer tiene admin
        if (viewerCanAdmin) {
            // onEdit is passed through unchanged, and its default empty lambda makes the entry do
            // nothing.
            add(
                DetailMenuAction(
                    icon = Icons.Outlined.Edit,
                    label = stringResource(R.string.action_edit),
                    onClick = onEdit,
                )
            )
        }
        // 3.5 Invitar — solo para admins
        if (viewerCanAdmin) {
            add(
                DetailMenuAction(
                    icon = Icons.Outlined.PersonAdd,
                    label = stringResource(R.string.action_invite),
                    onClick = {},
                )
            )
        }
        // 4. Compartir (siempre)
        add(
            DetailMenuAction(
                icon = Icons.Outlined.Share,
                label = stringResource(R.string.action_share),
                onClick = {
                    val url = buildAbiorUrl(modelName, objectId)
                    val text = "$shareText\n$url"
                    val intent = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
                        // A plain-text SEND intent carries shareText and the URL on separate
                        // lines. The chooser lets the user pick the target app, and it is started
                        // from the composition's context.
                        type = "text/plain"
                        putExtra(android.content.Intent.EXTRA_TEXT, text)
                    }
                    context.startActivity(android.content.Intent.createChooser(intent, "Compartir"))
                },
            )
        )
        // 4.5 QR — mostrar código QR de la URL
        add(
            DetailMenuAction(
                icon = Icons.Outlined.QrCode2,
                label = "Mostrar QR",
                onClick = { showQr.value = true },
            )
        )
        // 5. Permisos ★
        if (viewerCanAdmin) {
            // The object's id and model name are forwarded to the handler provided by an ancestor
            // screen.
            add(
                DetailMenuAction(
                    icon = Icons.Outlined.Shield,
                    label = stringResource(R.string.action_permissions),
                    onClick = { onPermissionsClick(objectId, modelName) },
                )
            )
        }
        // 6. Metadata
        if (viewerCanAdmin) {
            add(
                DetailMenuAction(
                    icon = Icons.Outlined.Info,
                    label = stringResource(R.string.action_metadata),
                    onClick = { onMetadataClick(objectId, modelName) },
                )
            )
        }
        // 7. Recordatorio (siempre)
        add(
            DetailMenuAction(
                icon = Icons.Outlined.Alarm,
                label = "Recordatorio",
                onClick = { onRecordatorioClick(objectId, modelName) },
            )
        )
        // 8. Acciones personalizadas por sheet
        addAll(extraActions)
        // 9. Eliminar ★ (último, rojo)
        if (viewerCanAdmin) {
            // Delete is added after extraActions so it stays the last entry, whatever extras a
            // screen passes.
            add(
                DetailMenuAction(
                    icon = Icons.Outlined.Delete,
                    label = stringResource(R.string.action_delete),
                    color = Color(0xFFE53935),
                    onClick = { onDeleteObject(objectId, modelName) },
                )
            )
        }
    }
}

/** Toggle favorito desde el menú; devuelve el nuevo estado o null si falla */
internal suspend fun toggleFavorito(context: Context, objectId: String, modelName: String): Boolean? {
    // The server decides the new state, so the same call either adds or removes the favorite. The
    // result is read from the favorito field. A missing body or field counts as false, so the call
    // returns false and shows the removed message.
    return try {
        val resp = withContext(Dispatchers.IO) {
            ApiClient.api.toggleFavoritoByModel(mapOf("model" to modelName, "object_id" to objectId))
        }
        if (resp.isSuccessful) {
            val isFav = resp.body()?.favorito == true
            Toast.makeText(context, context.getString(if (isFav) R.string.msg_added_favorite else R.string.msg_removed_favorite), Toast.LENGTH_SHORT).show()
            isFav
        } else {
            Toast.makeText(context, context.getString(R.string.msg_error_favorite), Toast.LENGTH_SHORT).show()
            null
        }
    } catch (e: Exception) {
        // Network or parsing failures show the exception message and return null, so callers leave
        // their state unchanged.
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        null
    }
}

/** Toggle seguir desde el menú; devuelve el nuevo estado o null si falla */
internal suspend fun toggleFollow(context: Context, objectId: String, modelName: String): Boolean? {
    return try {
        val resp = withContext(Dispatchers.IO) {
            ApiClient.api.toggleFollow(mapOf("model" to modelName, "object_id" to objectId))
        }
        if (resp.isSuccessful) {
            // The body is read as a map. A missing "follow" key or a non-Boolean value counts as
            // false, e.g. {"follow": "true"} returns false and shows the unfollowed message.
            val isFollowing = (resp.body()?.get("follow") as? Boolean) == true
            Toast.makeText(context, context.getString(if (isFollowing) R.string.msg_following else R.string.msg_unfollowed), Toast.LENGTH_SHORT).show()
            isFollowing
        } else {
            Toast.makeText(context, context.getString(R.string.msg_error_follow), Toast.LENGTH_SHORT).show()
            null
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        null
    }
}

/** Construye la URL pública para un objeto */
private fun buildAbiorUrl(modelName: String, objectId: String): String {
    // This base is shared by the first seven routes. The later routes build their links from the
    // host alone, without this language segment.
    val base = "https://portal.example/es"
    // The model name is lowercased and matched by substring, so the first branch that matches
    // wins. For example, "EventoRecordatorio" hits "evento" before "recordatorio", and
    // "Planificacion" hits "plan". "arver" is tested before "artefacto", so a name containing both
    // takes the arver route. Any name containing "pago" or "cobro" goes to the payments route. An
    // unmatched name uses the generic path with the lowercased model name.
    return when {
        modelName.lowercase().contains("entidad")       -> "$base/entidad/$objectId/"
        modelName.lowercase().contains("emprendimiento")-> "$base/empren/$objectId/"
        modelName.lowercase().contains("arver")         -> "$base/artefacto/arver/$objectId/"
        modelName.lowercase().contains("artefacto")     -> "$base/artefacto/$objectId/"
        modelName.lowercase().contains("estacion")      -> "$base/estacion/$objectId/"
        modelName.lowercase().contains("plan")          -> "$base/plan/$objectId/"
        modelName.lowercase().contains("quehacer")      -> "$base/desar/quehacer/$objectId/"
        modelName.lowercase().contains("evento")        -> "https://portal.example/agenda/$objectId/"
        modelName.lowercase().contains("recordatorio")  -> "https://portal.example/agenda/recordatorio/$objectId/"
        modelName.lowercase().contains("agente")        -> "https://portal.example/agentes/$objectId/"
        modelName.lowercase().contains("cobropago") || modelName.lowercase().contains("pago") || modelName.lowercase().contains("cobro") -> "https://portal.example/finanzas/cobros-pagos/$objectId/"
        modelName.lowercase().contains("facexp")        -> "https://portal.example/conta/facexp/$objectId/"
        modelName.lowercase().contains("facrec")        -> "https://portal.example/conta/facrec/$objectId/"
        else -> "https://portal.example/i/${modelName.lowercase()}/$objectId/"
    }
}
