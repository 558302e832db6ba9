/*
 * Immutable demo record of a task with a progress value and assignee initials.
 */
package art.abior.android.ui.emprendimientos

internal data class DemoQuehacer(
    val id: String,
    val nombre: String,
    val status: String,
    val progreso: Float,
    val asignadoNombre: String,
    val asignadoInitials: String,
)
