package art.abior.android.ui.tasks

import androidx.compose.runtime.MutableState
import art.abior.android.data.realtime.PreparacionChangedEvent

/** Incrementa localRefreshKey cuando llega un evento de cambio de preparación. */
class PreparacionChangedCollector(
    private val localRefreshKey: MutableState<Int>,
) {
    /**
     * The event's contents are ignored. Every change only bumps the key, so anything keyed on it
     * reloads.
     */
    suspend operator fun invoke(e: PreparacionChangedEvent) {
        localRefreshKey.value += 1
    }
}
