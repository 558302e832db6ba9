package art.abior.android.ui.estaciones

/**
 * Lists the logistics sub-tabs, each holding the label text it displays.
 */
internal enum class EstLogisticaTab(val label: String) {
    Almacenes("Almacenes"),
    SKUs("SKUs"),
    Entradas("Entradas"),
    Salidas("Salidas")
}
