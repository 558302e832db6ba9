/*
 * Deletes an assignment on the IO dispatcher and shows the result in a toast. On success it clears
 * the same edit target that updates use and increments the refresh key, so anything keyed on it
 * can reload.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun eliminarAsignacionPlan(
    context: Context,
    id: String,
    editarAsignacionPlanTarget: MutableState<Map<String, Any>?>,
    internalRefreshKey: MutableState<Int>
) {
    try {
        val resp = withContext(Dispatchers.IO) { deleteAsignacionCasoPlanRequest(id) }
        if (resp.isSuccessful || resp.code() == 204) {
            Toast.makeText(context, "Asignacion eliminada", Toast.LENGTH_SHORT).show()
            editarAsignacionPlanTarget.value = null
            internalRefreshKey.value++
        } else {
            // The error body is never read, so every failed status shows the same generic message.
            Toast.makeText(context, "Error", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
    }
}
