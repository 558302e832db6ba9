/*
 * Runs the shared nota conflict check for one id against the editor's state holders, without any
 * realtime event details.
 */
package art.abior.android.ui.creation

import androidx.compose.runtime.MutableState

internal suspend fun observeNotaConflict(
    id: String,
    formatState: FormatState,
    mySessionId: MutableState<String>,
    localOverrideAt: MutableState<String>,
    lastServerSyncedAt: MutableState<String>,
    serverAliasOnLoad: MutableState<String>,
    title: MutableState<String>,
    serverContenidoOnLoad: MutableState<String>,
    notaContent: MutableState<String>,
    conflictDialog: MutableState<NotaConflictData?>
) {
    // Unlike the realtime collector, no update time or origin session is passed here. Only the id
    // and the current state go in.
    checkNotaConflict(
        formatState,
        mySessionId,
        localOverrideAt,
        lastServerSyncedAt,
        serverAliasOnLoad,
        title,
        serverContenidoOnLoad,
        notaContent,
        conflictDialog,
        id
    )
}
