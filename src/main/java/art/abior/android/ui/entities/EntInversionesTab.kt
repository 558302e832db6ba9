/*
 * Nine constants; only NotasConv's label differs from its name, being the abbreviated "Notas
 * Conv.".
 */
package art.abior.android.ui.entities

internal enum class EntInversionesTab(val label: String) {
    Resumen("Resumen"), Casos("Casos"), Acciones("Acciones"),
    NotasConv("Notas Conv."), Aportes("Aportes"), Rondas("Rondas"),
    Dividendos("Dividendos"), Socios("Socios"), Solicitudes("Solicitudes")
}
