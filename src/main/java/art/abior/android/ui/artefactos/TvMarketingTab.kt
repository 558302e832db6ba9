/*
 * Lists four marketing sub-tabs with their label string resources.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

/** Sub-pestañas de Marketing: Campañas, Artículos, Marcas, Páginas. */
enum class TvMarketingTab(@StringRes val labelRes: Int) {
    /**
     * Articulos uses subtab_articulos_mkt, not the subtab_articulos label of
     * TvComprasTab.Articulos.
     */
    Campanas(R.string.subtab_campanas), Articulos(R.string.subtab_articulos_mkt),
    Marcas(R.string.subtab_marcas), Paginas(R.string.subtab_paginas),
}
