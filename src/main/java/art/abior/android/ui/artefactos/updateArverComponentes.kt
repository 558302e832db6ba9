package art.abior.android.ui.artefactos

import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Persists component modifications for an artefacto (arver)
private suspend fun updateArverComponentes(arverId: String, newIds: List<String>) {
    // Any exception, network or server, reaches the caller, and so does an HTTP error code, so
    // callers learn whether the save happened.
    val api = ApiClient.api
    val response = withContext(Dispatchers.IO) {
        api.updateArver(arverId, mapOf("componentes" to newIds))
    }
    if (!response.isSuccessful) throw Exception("Error al guardar componentes (${response.code()})")
}
