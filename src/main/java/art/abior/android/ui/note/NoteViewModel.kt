/*
 * Keeps a Compose-observable list of notes and the editor fields, and runs list, create, update
 * and delete calls through NotaRepository in viewModelScope. At start it fetches emprendimientos
 * to pick a default target, then loads the notes. saveNota chooses between create and update from
 * editingNotaId, and on success it updates the local list instead of reloading it. The status
 * fields can only be set inside this class, and the dismiss methods clear them.
 */
package art.abior.android.ui.note

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import art.abior.android.data.model.NotaDto
import art.abior.android.data.repository.NotaRepository
import kotlinx.coroutines.launch

class NoteViewModel(
    private val notaRepo: NotaRepository = NotaRepository()
) : ViewModel() {

    /**
     * Stays null until init finishes, or when the fetch fails or returns no items; new notes are
     * then sent with a null emprendimiento.
     */
    private var defaultEmprendimientoId: String? = null

    val notas = mutableStateListOf<NotaDto>()

    var title by mutableStateOf("")
    var noteContent by mutableStateOf("")
    var bottomInput by mutableStateOf("")
    var isLoading by mutableStateOf(false)
        private set
    var isSaving by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var savedMessage by mutableStateOf<String?>(null)
        private set
    var editingNotaId by mutableStateOf<String?>(null)
        private set

    init {
        // Toma el primer emprendimiento como destino por defecto y luego carga las notas.
        viewModelScope.launch {
            // A failure here is ignored; the notes still load and the default stays null.
            notaRepo.getEmprendimientos().onSuccess { emprendimientos ->
                defaultEmprendimientoId = emprendimientos.firstOrNull()?.id
            }
            loadNotas()
        }
    }

    fun loadNotas() {
        viewModelScope.launch {
            isLoading = true
            error = null
            // On failure the previous list is kept and only error is set.
            notaRepo.getNotas().fold(
                onSuccess = { list ->
                    notas.clear()
                    notas.addAll(list)
                },
                onFailure = { e -> error = e.message }
            )
            isLoading = false
        }
    }

    /**
     * Guarda una nota nueva o actualiza la seleccionada.
     */
    fun saveNota() {
        // For example, a blank title with empty noteContent and bottomInput "hola" gives alias
        // "Sin titulo" and contenido "hola", so the save goes ahead. When everything is blank,
        // only error is set and nothing is launched. A title typed as exactly "Sin titulo" with no
        // content is rejected the same way.
        val alias = title.ifBlank { "Sin titulo" }
        val contenido = noteContent.ifBlank { bottomInput }
        if (alias == "Sin titulo" && contenido.isBlank()) {
            error = "Escribe un titulo o contenido"
            return
        }
        val editingId = editingNotaId
        viewModelScope.launch {
            isSaving = true
            error = null
            val emprenId = if (editingId != null) {
                // An update keeps the note's own emprendimiento. It falls back to the default when
                // the note is no longer in the list or has none.
                notas.firstOrNull { it.id == editingId }?.emprendimiento ?: defaultEmprendimientoId
            } else {
                defaultEmprendimientoId
            }
            val result = if (editingId != null) {
                // The id is the one captured when the save started, so later edits in the editor
                // do not change which note is saved.
                notaRepo.updateNota(editingId, alias, contenido, emprenId)
            } else {
                notaRepo.createNota(alias, contenido, emprenId)
            }
            result.fold(
                onSuccess = { nota ->
                    savedMessage = if (editingId != null) "Nota actualizada" else "Nota guardada"
                    if (editingId != null) {
                        // If the note was removed from the list in the meantime, the updated copy
                        // is not added back.
                        val index = notas.indexOfFirst { it.id == nota.id }
                        if (index >= 0) {
                            notas[index] = nota
                        }
                    } else {
                        // New notes are placed at the top of the list.
                        notas.add(0, nota)
                    }
                    if (editingNotaId == editingId) {
                        // The editor is cleared only if it still targets the saved note, so a
                        // different note picked during the save keeps its editor content.
                        clearEditor()
                    }
                },
                onFailure = { e -> error = e.message }
            )
            // Reset after success and after failure alike.
            isSaving = false
        }
    }

    /**
     * Carga una nota existente en el editor superior para modificarla.
     */
    fun editNota(nota: NotaDto) {
        // Only the top editor is filled; bottomInput keeps its text.
        editingNotaId = nota.id
        title = nota.alias
        noteContent = nota.contenido
    }

    /**
     * Elimina una nota de la API y de la lista local.
     */
    fun deleteNota(nota: NotaDto) {
        viewModelScope.launch {
            notaRepo.deleteNota(nota.id).fold(
                onSuccess = { _ ->
                    notas.removeAll { item -> item.id == nota.id }
                    if (editingNotaId == nota.id) {
                        // Clearing here means a later save creates a new note instead of updating
                        // the deleted one.
                        clearEditor()
                    }
                },
                onFailure = { e -> error = e.message }
            )
        }
    }

    /**
     * Resetea el editor de notas.
     */
    fun newNota() {
        clearEditor()
    }

    fun dismissMessage() {
        savedMessage = null
    }

    fun dismissError() {
        error = null
    }

    /**
     * Setting editingNotaId to null makes the next saveNota create a note rather than update one.
     */
    private fun clearEditor() {
        editingNotaId = null
        title = ""
        noteContent = ""
        bottomInput = ""
    }
}
