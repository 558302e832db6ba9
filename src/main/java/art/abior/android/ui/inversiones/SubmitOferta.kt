/*
 * Builds an oferta from the form state and posts it on the IO dispatcher. On success it calls
 * onPublicado; otherwise it shows the error in a toast.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitOferta(
    onPublicado: () -> Unit,
    context: Context,
    accionId: androidx.compose.runtime.MutableState<String>,
    socioId: androidx.compose.runtime.MutableState<String>,
    cantidad: androidx.compose.runtime.MutableState<String>,
    precio: androidx.compose.runtime.MutableState<String>,
    submitting: androidx.compose.runtime.MutableState<Boolean>,
) {
    try {
        val body = buildMap<String, Any?> {
            put("accion", accionId.value); put("socio_vendedor", socioId.value)
            // Unparsable cantidad or precio text is sent as null rather than rejected here.
            put("cantidad_ofrecida", cantidad.value.toIntOrNull())
            put("precio_por_accion", precio.value.toDoubleOrNull())
            put("estado", "activa")
        }
        val resp = withContext(Dispatchers.IO) { ofertaResp(body) }
        // The server's error text is cut to 200 characters for the toast.
        if (resp.isSuccessful) onPublicado() else Toast.makeText(context, resp.errorBody()?.string()?.take(200) ?: "Error al publicar", Toast.LENGTH_LONG).show()
    } catch (e: Exception) { Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show() }
    // Reached on every path, because exceptions are caught above.
    submitting.value = false
}
