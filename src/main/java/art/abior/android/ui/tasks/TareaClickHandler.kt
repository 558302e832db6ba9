package art.abior.android.ui.tasks

import art.abior.android.data.model.PreparacionTareaPendienteDto

/** Call almacenada: invoca onTareaClick con el id de la tarea pendiente al hacer click. */
class TareaClickHandler(
    private val onTareaClick: (String) -> Unit,
    private val t: PreparacionTareaPendienteDto,
) : () -> Unit {
    /**
     * Passes only the id of the task captured at construction, not the whole DTO.
     */
    override fun invoke() {
        onTareaClick(t.id)
    }
}
