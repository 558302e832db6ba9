/*
 * Lists the Desarrollo subtabs, each pairing a display label with a lowercase model type string.
 * For most entries that string is the singular of the label, but Solicitudes uses solicituddesar.
 */
package art.abior.android.ui.entities

// ── Desarrollo: subtabs ─────────────────────────────────────────────────────

enum class EntDesarTab(val label: String, val modelType: String) {
    Planes("Planes", "plan"),
    Quehaceres("Quehaceres", "quehacer"),
    Tareas("Tareas", "tarea"),
    Notas("Notas", "nota"),
    Entregas("Entregas", "entrega"),
    Participaciones("Participaciones", "participacion"),
    Derivaciones("Derivaciones", "derivacion"),
    Impedimentos("Impedimentos", "impedimento"),
    Hitos("Hitos", "hito"),
    Eventos("Eventos", "evento"),
    Solicitudes("Solicitudes", "solicituddesar"),
    Credacs("Credacs", "credac"),
}
