/*
 * Deletes a nota by id on the IO dispatcher and reports the outcome in a snackbar; onNotaDeleted
 * is called only for a successful response.
 */
package art.abior.android.ui.creation

import androidx.compose.material3.SnackbarHostState

import art.abior.android.data.api.ApiClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteNota(
    snackbarHostState: SnackbarHostState,
    onNotaDeleted: () -> Unit,
    editingNotaId: String
) {
    try {
        val response = withContext(Dispatchers.IO) {
            ApiClient.api.deleteNota(editingNotaId)
        }
        if (response.isSuccessful) {
            snackbarHostState.showSnackbar("Nota eliminada")
            // showSnackbar suspends until the snackbar is dismissed, so the callback runs only
            // after the message closes.
            onNotaDeleted()
        } else {
            snackbarHostState.showSnackbar("Error al eliminar")
        }
    } catch (e: Exception) {
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
