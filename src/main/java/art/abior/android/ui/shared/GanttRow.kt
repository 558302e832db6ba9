package art.abior.android.ui.shared

import art.abior.android.data.model.TareaDto

/** A task flattened into the visible Gantt rows. */
internal data class GanttRow(
    val tarea: TareaDto,
    val depth: Int,
    val hasChildren: Boolean,
    val isExpanded: Boolean,
)
