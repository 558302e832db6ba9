package art.abior.android.ui.artefactos

import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Persists component modifications for an artefacto (arver)
private suspend fun updateArverComponentes(arverId: String, newIds: List<String>) {
    // Any exception, network or server, is swallowed here, so callers never learn whether the save
    // happened.
    try {
        val api = ApiClient.api
        // The request runs on the IO dispatcher and the response is discarded, so HTTP error codes
        // also go unnoticed.
        withContext(Dispatchers.IO) {
            api.updateArver(arverId, mapOf("componentes" to newIds))
        }
    } catch (_: Exception) { /* errors are ignored */ }
}
