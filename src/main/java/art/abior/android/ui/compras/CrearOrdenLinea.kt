/*
 * Creates a purchase order line on the server from the given fields and places it after the lines
 * currently held in state. The local list is never edited here: on success it only increments
 * refreshKey so whatever observes it can reload. HTTP errors and thrown exceptions both end in a
 * long Toast.
 */
package art.abior.android.ui.compras

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.OrdenLineaDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun crearOrdenLinea(
    context: Context,
    ordenId: String,
    articuloId: String?,
    descripcion: String,
    cantidad: Double,
    costo: Double,
    lineas: MutableState<List<OrdenLineaDto>>,
    refreshKey: MutableState<Int>,
) {
    try {
        val body = buildMap<String, Any> {
            put("orden", ordenId)
            // El articulo solo se envia si se eligio uno
            if (!articuloId.isNullOrBlank()) put("articulo", articuloId)
            put("descripcion", descripcion)
            put("cantidad", cantidad)
            put("costo_unitario", costo)
            // The current line count becomes the new index, so with 3 lines shown the new one gets
            // orden_index 3 and sorts last.
            put("orden_index", lineas.value.size)
        }
        // Only the request runs on the IO dispatcher, and the state update and Toasts run back on
        // the caller's context.
        val resp = withContext(Dispatchers.IO) { ApiClient.api.createOrdenLinea(body) }
        if (resp.isSuccessful) {
            refreshKey.value = refreshKey.value + 1
        } else {
            Toast.makeText(
                context,
                "No se pudo crear la linea (HTTP ${resp.code()})",
                Toast.LENGTH_LONG,
            ).show()
        }
    } catch (e: Exception) {
        Toast.makeText(
            context,
            "Error creando linea: ${e.message ?: e.javaClass.simpleName}",
            Toast.LENGTH_LONG,
        ).show()
    }
}
