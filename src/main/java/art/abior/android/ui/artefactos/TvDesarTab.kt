package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

/** Sub-pestañas de Desarrollo: Planes, Quehaceres, Tareas, Notas, Entregas, Participaciones, Derivaciones, Impedimentos, Hitos, Eventos. */
enum class TvDesarTab(@StringRes val labelRes: Int) {
    /**
     * Declaration order sets the ordinals and the order of entries, so moving an entry changes
     * both for anything that iterates or indexes them.
     */
    Planes(R.string.subtab_planes), Quehaceres(R.string.subtab_quehaceres), Tareas(R.string.subtab_tareas), Notas(R.string.subtab_notas),
    Entregas(R.string.subtab_entregas), Participaciones(R.string.subtab_participaciones), Derivaciones(R.string.subtab_derivaciones),
    Impedimentos(R.string.subtab_impedimentos), Hitos(R.string.subtab_hitos),
    Eventos(R.string.subtab_eventos),
}
