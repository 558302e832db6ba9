/*
 * Two-tab set, General then Avisos, each with its display label.
 */
package art.abior.android.ui.tasks

enum class PlanResumenTab(val label: String) { General("General"), Avisos("Avisos") }
