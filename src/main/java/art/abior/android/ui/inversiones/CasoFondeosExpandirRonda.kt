/*
 * Click handler that toggles one round's entry in expandedRondas. It writes the negation of the
 * expanded flag captured at construction, not the map's current value.
 */
package art.abior.android.ui.inversiones

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class CasoFondeosExpandirRonda(
    private val expandedRondas: SnapshotStateMap<String, Boolean>,
    private val rondaId: String,
    private val expanded: Boolean,
) : () -> Unit {
    override fun invoke() { expandedRondas[rondaId] = !expanded }

}
