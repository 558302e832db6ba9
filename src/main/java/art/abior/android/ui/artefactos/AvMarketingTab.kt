/*
 * Enumerates four subtabs with label resources only; they are the first four entries of
 * AtMarketingTab, in the same order.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

internal enum class AvMarketingTab(@StringRes val labelRes: Int) {
    Campanas(R.string.subtab_campanas),
    Articulos(R.string.subtab_articulos_mkt),
    Marcas(R.string.subtab_marcas),
    Paginas(R.string.subtab_paginas),
}
