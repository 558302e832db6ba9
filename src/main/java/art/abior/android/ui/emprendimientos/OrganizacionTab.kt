/*
 * Sub-tabs for organization, each with its visible label.
 */
package art.abior.android.ui.emprendimientos

internal enum class OrganizacionTab(val label: String) {
    Oficios("Oficios"),
    Procesos("Procesos"),
    Procedimientos("Procedimientos"),
    Pasos("Pasos"),
}
