package art.abior.android.ui.estaciones

/**
 * Lists the three organization sub-tabs, each with its display label.
 */
internal enum class EstOrganizacionTab(val label: String) {
    Procesos("Procesos"),
    Procedimientos("Procedimientos"),
    Pasos("Pasos")
}
