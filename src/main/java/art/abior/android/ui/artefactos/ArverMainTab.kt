/*
 * Ten tab entries, each tied to the string resource id for its label; declaration order sets each
 * entry's ordinal and the order that values() returns.
 */
package art.abior.android.ui.artefactos

import art.abior.android.R

enum class ArverMainTab(val labelRes: Int) {
    Resumen(R.string.tab_resumen),
    Compras(R.string.tab_compras),
    Desarrollo(R.string.tab_desarrollo),
    Diseno(R.string.tab_diseno),
    Finanzas(R.string.tab_finanzas),
    Legal(R.string.tab_legal),
    Logistica(R.string.tab_logistica),
    Marketing(R.string.tab_marketing),
    Organizacion(R.string.tab_organizacion),
    Soporte(R.string.tab_soporte),
}
