/*
 * Saves a toggled auto_consumir flag for one procedPaso and, if the request fails, flips the
 * shared Compose state back and shows a toast.
 */
package art.abior.android.ui.tasks

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateAutoConsumir(
    newValue: Boolean,
    context: Context,
    procedPasoId: String,
    autoConsumir: MutableState<Boolean>,
) {
    try {
        val response = withContext(Dispatchers.IO) {
            ApiClient.api.updateProcedPaso(procedPasoId, mapOf("auto_consumir" to newValue))
        }
        // Setting the state to !newValue assumes the caller already set it to newValue; for
        // example, toggling on and then getting HTTP 500 sets it back to false.
        if (!response.isSuccessful) {
            autoConsumir.value = !newValue
            Toast.makeText(context, "HTTP ${response.code()}", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        autoConsumir.value = !newValue
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
