/*
 * Calls emitirAccionesPendientes for the ronda on the IO dispatcher, then shows either the
 * processed counts or the error text in a Toast. Only a successful response increments refreshKey.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import art.abior.android.data.api.ApiClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Emits the pending acciones of the ronda, reports the result and refreshes the list.
 */
internal suspend fun emitirAccionesPendientesJob(
    context: Context,
    rondaId: String,
    refreshKey: MutableState<Int>,
) {
    try {
        val resp = withContext(Dispatchers.IO) {
            ApiClient.api.emitirAccionesPendientes(rondaId)
        }
        if (resp.isSuccessful) {
            val body = resp.body()
            // Both counts come from the untyped body map. A null body, a missing key or a
            // non-numeric value gives 0, and toInt truncates, so 3.0 becomes 3.
            val procesadas = (body?.get("aportaciones_procesadas") as? Number)?.toInt() ?: 0
            val total = (body?.get("total_acciones_emitidas") as? Number)?.toInt() ?: 0
            Toast.makeText(
                context,
                "$procesadas aportaciones procesadas, $total acciones emitidas",
                Toast.LENGTH_LONG,
            ).show()
            refreshKey.value++
        } else {
            // As on success, the message is capped at 200 characters, falling back to "Error" with
            // no error body.
            val err = resp.errorBody()?.string()?.take(200) ?: "Error"
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
    }
}
