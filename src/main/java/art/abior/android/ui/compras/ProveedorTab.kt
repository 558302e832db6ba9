package art.abior.android.ui.compras

/** Tabs del detalle de proveedor. Labels en espanol sin tildes. */
private enum class ProveedorTab(val label: String) {
    /**
     * Declaration order is the order the tabs are listed in.
     */
    Resumen("Resumen"),
    Ordenes("Ordenes"),
    Suscripciones("Suscripciones"),
    Articulos("Articulos"),
}
