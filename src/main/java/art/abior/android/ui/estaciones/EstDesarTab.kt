/*
 * Enumerates the development sub-tabs and pairs each visible label with a lowercase model type
 * string.
 */
package art.abior.android.ui.estaciones

/**
 * modelType is the singular lowercase key for each tab, for example Fases maps to "fase", while
 * label is display text only.
 */
internal enum class EstDesarTab(val label: String, val modelType: String) {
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
    Credacs("Credacs", "credac")
}
