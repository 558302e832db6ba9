/*
 * Seven tabs, each pairing a plural display label with a lowercase singular model type, so Hitos
 * maps to "hito".
 */
package art.abior.android.ui.tasks

internal enum class PlanDesarTab(val label: String, val modelType: String) {
    Tareas("Tareas",        "tarea"),
    Notas("Notas",          "nota"),
    Entregas("Entregas",    "entrega"),
    Impedimentos("Impedimentos", "impedimento"),
    Hitos("Hitos",          "hito"),
    Errores("Errores",      "error"),
    Credacs("Credacs",      "credac"),
}
