/*
 * Four constants whose labels match their names exactly, including the mixed-case "SKUs".
 */
package art.abior.android.ui.entities

internal enum class EntLogisticaTab(val label: String) { Almacenes("Almacenes"), SKUs("SKUs"), Entradas("Entradas"), Salidas("Salidas") }
