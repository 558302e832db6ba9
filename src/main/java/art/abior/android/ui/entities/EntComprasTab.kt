/*
 * Purchasing subtabs, whose labels keep Spanish accents that the entry names drop.
 */
package art.abior.android.ui.entities

enum class EntComprasTab(val label: String) {
    Articulos("Artículos"),
    Proveedores("Proveedores"),
    Ordenes("Órdenes"),
}
