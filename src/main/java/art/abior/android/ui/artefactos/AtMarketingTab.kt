/*
 * Enumerates eleven subtabs, each holding only a string resource for its label, in declaration
 * order.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

internal enum class AtMarketingTab(@StringRes val labelRes: Int) {
    Campanas(R.string.subtab_campanas),
    /**
     * This entry uses subtab_articulos_mkt rather than subtab_articulos, which AvComprasTab uses
     * for its own Articulos entry.
     */
    Articulos(R.string.subtab_articulos_mkt),
    Marcas(R.string.subtab_marcas),
    Paginas(R.string.subtab_paginas),
    Ctas(R.string.subtab_ctas),
    Exhibidores(R.string.subtab_exhibidores),
    Newsletters(R.string.subtab_newsletters),
    Perfiles(R.string.subtab_perfiles),
    Caminos(R.string.subtab_caminos),
    CaminoEtapas(R.string.subtab_caminoetapas),
    MarcaCertificados(R.string.subtab_marcacertificados),
}
