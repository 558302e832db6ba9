/*
 * Creates a new nota from the local HTML under the given alias through the repository on the IO
 * dispatcher, then shows a snackbar for success, a failed result, or a thrown exception.
 */
package art.abior.android.ui.creation

import androidx.compose.material3.SnackbarHostState

import art.abior.android.data.repository.CreationRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveAsNewNota(
    snackbarHostState: SnackbarHostState,
    repository: CreationRepository,
    nuevoAlias: String,
    htmlLocal: String
) {
    try {
        val result = withContext(Dispatchers.IO) {
            repository.createNota(nuevoAlias, htmlLocal)
        }
        // A failed result and a thrown exception show different messages; only the exception path
        // includes its message text.
        if (result.isSuccess) {
            snackbarHostState.showSnackbar("Tu nota local se guardo como nueva")
        } else {
            snackbarHostState.showSnackbar("No se pudo guardar como nueva")
        }
    } catch (e: Exception) {
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
