/*
 * Sends an assignment update on the IO dispatcher and shows the outcome in a toast. On success it
 * clears the edit target and increments the refresh key; failures and exceptions only show a
 * toast.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun editarAsignacionPlan(
    context: Context,
    id: String,
    body: Map<String, Any>,
    editarAsignacionPlanTarget: MutableState<Map<String, Any>?>,
    internalRefreshKey: MutableState<Int>
) {
    try {
        // Only the network call runs on IO; the state updates and toasts run after returning to
        // the caller's dispatcher.
        val resp = withContext(Dispatchers.IO) { updateAsignacionCasoPlanResponse(id, body) }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Asignacion actualizada", Toast.LENGTH_SHORT).show()
            editarAsignacionPlanTarget.value = null
            internalRefreshKey.value++
        } else {
            // Shows at most 200 characters of the error body, or "Error" when there is none.
            val err = resp.errorBody()?.string()?.take(200) ?: "Error"
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
    }
}
