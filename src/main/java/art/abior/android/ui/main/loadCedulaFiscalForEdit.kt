/*
 * Fetches a cedula fiscal to learn its entidadTipo, then switches the UI state from selecting that
 * record to editing it. A failed response, a missing body or field, or a thrown exception all fall
 * back to "comercial". In each case the edit id is set and the selection is cleared.
 */
package art.abior.android.ui.main

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadCedulaFiscalForEdit(
    cfId: String,
    editingCedulaFiscalEntidadTipoDelegate: MutableState<String?>,
    editingCedulaFiscalIdDelegate: MutableState<String?>,
    selectedCedulaFiscalIdDelegate: MutableState<String?>,
) {
    try {
        val resp = withContext(Dispatchers.IO) { ApiClient.api.getCedulaFiscal(cfId, "no-cache") }
        val tipo = if (resp.isSuccessful) resp.body()?.entidadTipo ?: "comercial" else "comercial"
        editingCedulaFiscalEntidadTipoDelegate.value = tipo
        editingCedulaFiscalIdDelegate.value = cfId
        selectedCedulaFiscalIdDelegate.value = null
    } catch (_: Exception) {
        editingCedulaFiscalEntidadTipoDelegate.value = "comercial"
        editingCedulaFiscalIdDelegate.value = cfId
        selectedCedulaFiscalIdDelegate.value = null
    }
}
