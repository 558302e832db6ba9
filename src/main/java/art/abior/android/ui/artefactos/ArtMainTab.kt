/*
 * Defines eleven tabs, each bound to a string resource id that supplies its label. Declaration
 * order fixes each constant's ordinal and its position in entries.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

internal enum class ArtMainTab(@StringRes val labelRes: Int) {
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
    Cursos(R.string.tab_cursos),
}
