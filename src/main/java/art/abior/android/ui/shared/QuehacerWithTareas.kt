package art.abior.android.ui.shared

import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.model.TareaDto

/** Quehacer con todas sus tareas. */
internal data class QuehacerWithTareas(
    val quehacer: QuehacerDto,
    val tareas: List<TareaDto>
)
