/*
 * Five tabs, each carrying its display label, and Preparacion's label keeps the accent.
 */
package art.abior.android.ui.tasks

enum class ModelTab(val label: String) {
    Agenda("Agenda"), Tareas("Tareas"), Quehaceres("Quehaceres"),
    Planes("Planes"), Preparacion("Preparación"),
}
