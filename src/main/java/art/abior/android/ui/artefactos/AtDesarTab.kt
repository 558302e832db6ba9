/*
 * Enumerates fourteen subtabs, each pairing a string resource for its label with a lowercase model
 * type string. The enum's entries and ordinals follow the order in which the constants are
 * declared.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

internal enum class AtDesarTab(@StringRes val labelRes: Int, val modelType: String) {
    Planes(R.string.subtab_planes, "plan"),
    Fases(R.string.subtab_fases, "fase"),
    Quehaceres(R.string.subtab_quehaceres, "quehacer"),
    Tareas(R.string.subtab_tareas, "tarea"),
    Notas(R.string.subtab_notas, "nota"),
    Entregas(R.string.subtab_entregas, "entrega"),
    Participaciones(R.string.subtab_participaciones, "participacion"),
    Derivaciones(R.string.subtab_derivaciones, "derivacion"),
    Impedimentos(R.string.subtab_impedimentos, "impedimento"),
    Hitos(R.string.subtab_hitos, "hito"),
    Eventos(R.string.subtab_eventos, "evento"),
    Errores(R.string.subtab_errores, "error"),
    /**
     * The model type here is solicituddesar, so it is not simply the constant name in lowercase as
     * it is for the other entries.
     */
    Solicitudes(R.string.subtab_solicitudes, "solicituddesar"),
    Credacs(R.string.subtab_credacs, "credac"),
}
