/*
 * Enumerates seven subtabs, each holding only a string resource for its label; unlike AtDesarTab,
 * its entries carry no model type string.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

internal enum class AtDisenoTab(@StringRes val labelRes: Int) {
    Funciones(R.string.subtab_funciones),
    Propuestas(R.string.subtab_propuestas),
    Votaciones(R.string.subtab_votaciones),
    HistoriasUsuario(R.string.subtab_historias_usuario),
    Modulos(R.string.subtab_modulos),
    Componentes(R.string.subtab_componentes),
    Sistemas(R.string.subtab_sistemas),
}
