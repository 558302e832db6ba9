/*
 * Marks one cobro as paid through marcarCobroPagado, sending only the non-blank date and
 * reference, and reports the outcome by Toast. On success it clears marcarTarget and increments
 * refreshKey, so later cobrosResp calls pass "no-cache".
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun marcarCobro(
    c: Map<String, Any>,
    context: Context,
    fecha: String?,
    referencia: String?,
    marcarTarget: MutableState<Map<String, Any>?>,
    refreshKey: MutableState<Int>
) {
    try {
        // Without a String id the function returns silently, with no request and no Toast.
        val cobroId = c["id"] as? String ?: return
        val body = mutableMapOf<String, Any>()
        if (!fecha.isNullOrBlank()) body["fecha_pago_real"] = fecha
        if (!referencia.isNullOrBlank()) body["referencia_pago"] = referencia
        // Only the network call runs on the IO dispatcher; the Toasts after it run back in the
        // caller's context.
        val resp = withContext(Dispatchers.IO) {
            ApiClient.api.marcarCobroPagado(cobroId, body)
        }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Cobro marcado pagado", Toast.LENGTH_SHORT).show()
            marcarTarget.value = null
            refreshKey.value += 1
        } else {
            // Error bodies are cut to 200 characters before being shown.
            val err = resp.errorBody()?.string()?.take(200) ?: "Error al marcar pagado"
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
    }
}
