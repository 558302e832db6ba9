/*
 * Enumerates two subtabs whose labels are fixed strings rather than string resources.
 */
package art.abior.android.ui.artefactos

internal enum class AvResumenTab(val label: String) {
    General("General"),
    Avisos("Avisos")
}
