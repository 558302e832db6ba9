/*
 * Two constants, General and Avisos, each labelled exactly by its own name.
 */
package art.abior.android.ui.entities

internal enum class EntResumenTab(val label: String) { General("General"), Avisos("Avisos") }
