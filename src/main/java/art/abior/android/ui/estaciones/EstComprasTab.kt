/*
 * Defines the two purchasing sub-tabs, each carrying its on-screen label.
 */
package art.abior.android.ui.estaciones

internal enum class EstComprasTab(val label: String) {
    Articulos("Artículos"),
    Proveedores("Proveedores")
}
