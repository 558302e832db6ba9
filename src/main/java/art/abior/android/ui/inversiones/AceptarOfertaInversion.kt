/*
 * Accepts an investment offer, then reads the acceptance back into Compose state and reports each
 * outcome with a toast. Both requests run on the IO dispatcher, while toasts and state writes stay
 * on the caller's context.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.InverAceptacionDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Acepta una oferta de inversión y muestra el resultado.
 */
suspend fun aceptarOfertaInversion(
    context: Context,
    ofertaId: String,
    aceptacion: MutableState<InverAceptacionDto?>,
    isAccepting: MutableState<Boolean>
) {
    try {
        val resp = withContext(Dispatchers.IO) { ApiClient.api.aceptarInverOferta(ofertaId) }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Oferta aceptada", Toast.LENGTH_SHORT).show()
            // If this second request fails, aceptacion keeps its old value and no toast reports
            // it.
            val aceptaResp = withContext(Dispatchers.IO) { ApiClient.api.getInverAceptacionesByOferta(ofertaId) }
            if (aceptaResp.isSuccessful) {
                // Only the first result is kept, and an empty list sets null.
                aceptacion.value = aceptaResp.body()?.results?.firstOrNull()
            }
        } else {
            // The server's error body is cut to 200 characters.
            val err = resp.errorBody()?.string()?.take(200) ?: "Error"
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
    // Reached after success, an HTTP error or any caught Exception.
    isAccepting.value = false
}
