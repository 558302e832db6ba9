/*
 * Enumerates nine subtabs with label resources only; compared with AtDisenoTab, it adds Fallas,
 * Diagnosticos and Directrices and has no Modulos entry.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

internal enum class AvDisenoTab(@StringRes val labelRes: Int) {
    Funciones(R.string.subtab_funciones),
    Fallas(R.string.subtab_fallas),
    Diagnosticos(R.string.subtab_diagnosticos),
    Directrices(R.string.subtab_directrices),
    Propuestas(R.string.subtab_propuestas),
    Votaciones(R.string.subtab_votaciones),
    HistoriasUsuario(R.string.subtab_historias_usuario),
    Componentes(R.string.subtab_componentes),
    Sistemas(R.string.subtab_sistemas),
}
