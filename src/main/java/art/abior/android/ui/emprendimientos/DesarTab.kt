/*
 * Development sub-tabs. Each pairs a visible label with a lowercase modelType string, which is
 * usually the singular of the label.
 */
package art.abior.android.ui.emprendimientos

internal enum class DesarTab(val label: String, val modelType: String) {
    Planes("Planes", "plan"),
    Fases("Fases", "fase"),
    Quehaceres("Quehaceres", "quehacer"),
    Tareas("Tareas", "tarea"),
    Notas("Notas", "nota"),
    Entregas("Entregas", "entrega"),
    Participaciones("Participaciones", "participacion"),
    Derivaciones("Derivaciones", "derivacion"),
    Impedimentos("Impedimentos", "impedimento"),
    Hitos("Hitos", "hito"),
    Eventos("Eventos", "evento"),
    Errores("Errores", "error"),
    /**
     * The exception: its modelType is "solicituddesar", not a plain singular of the label.
     */
    Solicitudes("Solicitudes", "solicituddesar"),
    Credacs("Credacs", "credac"),
}
