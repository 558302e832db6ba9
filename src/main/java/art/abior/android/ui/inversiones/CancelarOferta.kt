/*
 * Cancels a sell offer on the server off the main thread and reports the outcome in a toast. On
 * success it clears the selected offer and bumps the refresh counter so that observers reload.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cancelarOferta(
    o: Map<String, Any?>,
    context: Context,
    ofertaSeleccionada: MutableState<Map<String, Any?>?>,
    refreshKey: MutableState<Int>
) {
    try {
        // Without a string id, nothing is sent and no toast is shown.
        val ofertaId = o["id"] as? String ?: return
        val resp = withContext(Dispatchers.IO) { cancelarOfertaResp(ofertaId) }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Oferta cancelada", Toast.LENGTH_SHORT).show()
            ofertaSeleccionada.value = null
            refreshKey.value = refreshKey.value + 1
        } else {
            val err = resp.errorBody()?.string()?.take(200) ?: "Error al cancelar"
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
    }
}
