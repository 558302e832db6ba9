/*
 * Two summary sub-tabs, each with its visible label.
 */
package art.abior.android.ui.emprendimientos

internal enum class EmpResumenTab(val label: String) { General("General"), Avisos("Avisos") }
