/*
 * Three sub-tab entries, each holding the string resource id used for its label.
 */
package art.abior.android.ui.artefactos

import art.abior.android.R

enum class AtComprasTab(val labelRes: Int) {
    Articulos(R.string.subtab_articulos),
    Proveedores(R.string.subtab_proveedores),
    Inversion(R.string.subtab_inversion),
}
