/*
 * Posts a new consumo built from the arguments on the IO dispatcher and reports back only through
 * the three callbacks.
 */
package art.abior.android.ui.desar.consumo

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ConsumoCreateBody

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun createConsumo(
    alias: String?, skuId: String, cantidadMax: Double?, unidad: String?,
    tareaId: String?, procedpasoId: String?, quehacerId: String?, emprendimientoId: String,
    closeDialog: () -> Unit, refresh: () -> Unit, reportError: (String?) -> Unit,
) {
    // Any exception becomes reportError(e.message), and that message may be null.
    try {
        val body = ConsumoCreateBody(alias, skuId, cantidadMax, unidad, tareaId, procedpasoId, quehacerId, emprendimientoId)
        val resp = withContext(Dispatchers.IO) { ApiClient.api.createConsumo(body) }
        // A non-2xx reply does not throw; it becomes an error text with the code plus at most 200
        // characters of the error body.
        if (resp.isSuccessful) {
            closeDialog()
            refresh()
        } else reportError("HTTP ${resp.code()}: ${resp.errorBody()?.string()?.take(200) ?: ""}")
    } catch (e: Exception) { reportError(e.message) }
}
