/*
 * Enumerates two subtabs, each holding only a string resource for its label.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

internal enum class AvComprasTab(@StringRes val labelRes: Int) {
    Articulos(R.string.subtab_articulos),
    Proveedores(R.string.subtab_proveedores),
}
