/*
 * Collects realtime nota-updated events and, for the nota being edited only, passes the editor's
 * state holders and the event's id, update time and origin session to the conflict check. It then
 * hands the whole event to the banner setter, in that order inside each emit.
 */
package art.abior.android.ui.creation

import androidx.compose.runtime.MutableState
import art.abior.android.data.realtime.NotaUpdatedEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ConflictBannerCollector(
    private val editingNotaId: String,
    private val formatState: FormatState,
    private val mySessionId: MutableState<String>,
    private val localOverrideAt: MutableState<String>,
    private val lastServerSyncedAt: MutableState<String>,
    private val serverAliasOnLoad: MutableState<String>,
    private val title: MutableState<String>,
    private val serverContenidoOnLoad: MutableState<String>,
    private val notaContent: MutableState<String>,
    private val conflictDialog: MutableState<NotaConflictData?>,
    private val conflictBannerEvent: MutableState<NotaUpdatedEvent?>
) : FlowCollector<NotaUpdatedEvent> {
    override suspend fun emit(ev: NotaUpdatedEvent) {
        // Events for any other nota end here, with no state touched.
        if (ev.id != editingNotaId) return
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
            ev.id,
            ev.updated,
            ev.originSessionId
        )
        // The banner gets the full event, not just its id.
        setConflictBannerEvent(conflictBannerEvent, ev)
    }
}
