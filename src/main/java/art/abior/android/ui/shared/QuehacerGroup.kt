package art.abior.android.ui.shared

import art.abior.android.data.model.TareaDto

/** Quehacer + tareas agrupados. */
internal data class QuehacerGroup(
    val id: String,
    val alias: String,
    val tareas: List<TareaDto>
)
