/*
 * Sub-tabs for logistics, each with its visible label.
 */
package art.abior.android.ui.emprendimientos

internal enum class LogisticaTab(val label: String) {
    Almacenes("Almacenes"),
    SKUs("SKUs"),
    Entradas("Entradas"),
    Salidas("Salidas"),
}
