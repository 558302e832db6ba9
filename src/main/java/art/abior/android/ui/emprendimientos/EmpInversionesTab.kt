/*
 * Sub-tabs for investments, each with its visible label.
 */
package art.abior.android.ui.emprendimientos

internal enum class EmpInversionesTab(val label: String) {
    Resumen("Resumen"),
    Casos("Casos"),
    Rondas("Rondas"),
    Aportaciones("Aportaciones"),
}
