/*
 * Buys shares from an existing offer in two server steps: it creates a secondary transaction from
 * the offer's fields, then executes it by the returned id. Each step runs on the IO dispatcher.
 * Any failure stops the flow with a toast, and only a successful execution clears the selection
 * and bumps the refresh key.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun crearYEjecutarCompraSecundaria(
    o: Map<String, Any?>,
    socioCompradorId: String,
    cantidad: Int,
    context: Context,
    ofertaSeleccionada: MutableState<Map<String, Any?>?>,
    refreshKey: MutableState<Int>
) {
    try {
        val api = ApiClient.api
        val ofertaId = o["id"] as? String ?: return
        // Either key spelling is accepted, and a missing value is still sent as an empty string.
        val accionId = o["accion"] as? String ?: o["accion_id"] as? String ?: ""
        // Any numeric type is accepted, so an integer 12 becomes 12.0, and an absent price becomes
        // 0.0.
        val precio = (o["precio_por_accion"] as? Number)?.toDouble() ?: 0.0
        val socioVendedorId = o["socio_vendedor"] as? String ?: o["socio_vendedor_id"] as? String ?: ""
        val createBody = mapOf(
            "tipo" to "secundaria",
            "accion" to accionId,
            "socio_vendedor" to socioVendedorId,
            "socio_comprador" to socioCompradorId,
            "cantidad" to cantidad,
            "precio_por_accion" to precio,
            "oferta_origen" to ofertaId
        )
        val txResp = withContext(Dispatchers.IO) { fetchCreateTxResp(api, createBody) }
        if (!txResp.isSuccessful) {
            val err = txResp.errorBody()?.string()?.take(200) ?: "Error al crear transaccion"
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
            return
        }
        // A body that is not a map, or has no id, ends the flow here and leaves the created
        // transaction unexecuted.
        val txId = (txResp.body() as? Map<*, *>)?.get("id") as? String
        if (txId.isNullOrBlank()) {
            Toast.makeText(context, "Sin id de transaccion", Toast.LENGTH_LONG).show()
            return
        }
        val execResp = withContext(Dispatchers.IO) { fetchExecResp(api, txId) }
        if (execResp.isSuccessful) {
            Toast.makeText(context, "Compra ejecutada", Toast.LENGTH_SHORT).show()
            ofertaSeleccionada.value = null
            refreshKey.value = refreshKey.value + 1
        } else {
            val err = execResp.errorBody()?.string()?.take(200) ?: "Error al ejecutar"
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
    }
}
