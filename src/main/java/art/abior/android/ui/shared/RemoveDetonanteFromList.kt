package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState

import art.abior.android.data.model.DetonanteDto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun removeDetonanteFromList(dto: DetonanteDto, detonantes: MutableState<List<DetonanteDto>>) {
    // Failures are ignored silently; the list is only touched once the call has returned
    try {
        // A non-success response does not throw, so it is checked here and the item is kept
        // locally when the server rejected the delete.
        val response = withContext(Dispatchers.IO) { removeDetonante(dto) }
        if (!response.isSuccessful) return
    } catch (e: Exception) {
        return
    }
    try {
        // Filters by id, so every entry sharing that id is dropped; an absent id leaves the list
        // unchanged.
        detonantes.value = detonantes.value.filter { it.id != dto.id }
    } catch (e: Exception) {
    }
}
