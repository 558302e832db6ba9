package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

/** Sub-pestañas de Diseño: Fallas, Diagnósticos, Directrices, Propuestas, Votaciones, Historias de usuario, Componentes. */
enum class TvDisenoTab(@StringRes val labelRes: Int) {
    /**
     * Entries keep declaration order in entries and ordinal; HistoriasUsuario maps to the
     * historias_usuario label rather than matching its name.
     */
    Fallas(R.string.subtab_fallas), Diagnosticos(R.string.subtab_diagnosticos), Directrices(R.string.subtab_directrices),
    Propuestas(R.string.subtab_propuestas), Votaciones(R.string.subtab_votaciones), HistoriasUsuario(R.string.subtab_historias_usuario),
    Componentes(R.string.subtab_componentes),
}
