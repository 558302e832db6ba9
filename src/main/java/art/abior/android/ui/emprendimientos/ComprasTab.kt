/*
 * Sub-tabs for purchases, each with its visible label.
 */
package art.abior.android.ui.emprendimientos

internal enum class ComprasTab(val label: String) {
    Articulos("Artículos"),
    Proveedores("Proveedores"),
    Requisiciones("Requisiciones"),
}
