/*
 * Sends a plan-assignment request on the IO dispatcher and reports the result with a toast. On
 * success it closes the assign dialog and increments a refresh counter held in shared Compose
 * state.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun createAsignacionCasoPlan(
    context: Context,
    body: Map<String, Any?>,
    asignarPlanDialogOpen: MutableState<Boolean>,
    internalRefreshKey: MutableState<Int>
) {
    try {
        // Only the network call runs on Dispatchers.IO. The toasts and state writes below run back
        // in the caller's context.
        val resp = withContext(Dispatchers.IO) { ApiClient.api.createAsignacionCasoPlan(body) }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Plan asignado", Toast.LENGTH_SHORT).show()
            asignarPlanDialogOpen.value = false
            // Each success gives the key a new value, so 3 becomes 4, and anything keyed on it
            // sees a change.
            internalRefreshKey.value = internalRefreshKey.value + 1
        } else {
            // The error body is cut to 200 characters for the toast, and a missing body falls back
            // to "Error".
            val err = resp.errorBody()?.string()?.take(200) ?: "Error"
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        // Network failures, and failures while reading the error body, end up here.
        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
    }
}
