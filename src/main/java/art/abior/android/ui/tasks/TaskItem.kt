/*
 * Holds one task entry: id and alias are required, status may be null, and the remaining fields
 * default to null.
 */
package art.abior.android.ui.tasks

internal data class TaskItem(
    val id: String,
    val alias: String,
    val status: String?,
    val emprendimiento: String? = null,
    val arver: List<String>? = null,
    val artefacto: List<String>? = null,
    val estacion: List<String>? = null
)
