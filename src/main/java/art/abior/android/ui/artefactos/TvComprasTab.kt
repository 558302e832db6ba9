/*
 * Defines two purchase sub-tabs, each carrying the string resource used as its label.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

/** Sub-pestañas de Compras: Artículos/Proveedores. */
enum class TvComprasTab(@StringRes val labelRes: Int) {
    Articulos(R.string.subtab_articulos), Proveedores(R.string.subtab_proveedores)
}
