package art.abior.android.ui.estaciones

/**
 * Defines the two summary sub-tabs, General and Avisos, with labels.
 */
internal enum class EstResumenTab(val label: String) {
    General("General"),
    Avisos("Avisos")
}
