/*
 * Toggles the "insight" reaction through toggleReaccion and adjusts the local count for that type
 * by each delta it reports.
 */
package art.abior.android.ui.blog

import androidx.compose.runtime.MutableState

internal suspend fun ToggleInsight(articuloId: String, reaccionesCount: MutableState<Map<String, Int>>) = toggleReaccion(articuloId, "insight") { tipo, delta ->
    val actual = reaccionesCount.value.toMutableMap()
    // The map is copied and replaced rather than mutated. A count of 2 with delta -1 becomes 1,
    // and a count never drops below zero.
    actual[tipo] = ((actual[tipo] ?: 0) + delta).coerceAtLeast(0)
    reaccionesCount.value = actual
}
