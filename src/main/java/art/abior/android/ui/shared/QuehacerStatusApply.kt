package art.abior.android.ui.shared

import art.abior.android.data.model.QuehacerDto

/** Lambda de cycle-change: recibe el nuevo status y lo delega en onStatusApply con el id del quehacer. */
internal fun quehacerStatusChange(
    quehacer: QuehacerDto,
    onStatusApply: suspend (quehacerId: String, newStatus: String) -> String?,
): suspend (newStatus: String) -> String? = { newStatus ->
    onStatusApply(quehacer.id, newStatus)
}
