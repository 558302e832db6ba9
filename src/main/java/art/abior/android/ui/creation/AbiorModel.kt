/*
 * Lists five creation models, each carrying a label string spelled the same as its constant name.
 */
package art.abior.android.ui.creation

enum class AbiorModel(val label: String) {
    Nota("Nota"),
    Quehacer("Quehacer"),
    Tarea("Tarea"),
    Plan("Plan"),
    Participacion("Participacion")
}
