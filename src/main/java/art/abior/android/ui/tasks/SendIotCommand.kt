/*
 * Asks the server to dispatch the IoT command for one procedPaso and tells the user the result in
 * a short toast.
 */
package art.abior.android.ui.tasks

import android.content.Context
import android.widget.Toast
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.DispatchIotBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendIotCommand(context: Context, procedPasoId: String) {
    try {
        // Only the request runs on IO; the toasts run on the caller's dispatcher, so call this
        // from the main thread.
        val response = withContext(Dispatchers.IO) {
            ApiClient.api.dispatchIotProcedPaso(procedPasoId, DispatchIotBody())
        }
        val msg = if (response.isSuccessful) "Comando IoT enviado" else "HTTP ${response.code()}"
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
