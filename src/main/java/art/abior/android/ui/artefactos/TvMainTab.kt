/*
 * Lists the nine top-level detail tabs, each bound to a label string resource.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

/** Pestaña principal del detalle. */
enum class TvMainTab(@StringRes val labelRes: Int) {
    /**
     * Declaration order sets each entry's ordinal and the order returned by values().
     */
    Resumen(R.string.tab_resumen), Compras(R.string.tab_compras),
    Desarrollo(R.string.tab_desarrollo), Diseno(R.string.tab_diseno),
    Finanzas(R.string.tab_finanzas), Legal(R.string.tab_legal),
    Logistica(R.string.tab_logistica), Marketing(R.string.tab_marketing),
    Soporte(R.string.tab_soporte),
}
