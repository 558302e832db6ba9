/*
 * Enumerates fourteen subtabs, each pairing a label string resource with a model type string. The
 * constants, resources and model types match AtDesarTab one for one, so a change made in one enum
 * is not carried over to the other.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

internal enum class AvDesarTab(@StringRes val labelRes: Int, val modelType: String) {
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
     * The model type here is solicituddesar rather than the lowercase constant name, the same as
     * in AtDesarTab.
     */
    Solicitudes(R.string.subtab_solicitudes, "solicituddesar"),
    Credacs(R.string.subtab_credacs, "credac"),
}
