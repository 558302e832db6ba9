package art.abior.android.ui.artefactos

import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun saveArverComponentesFromPanel(arverId: String, newIds: List<String>) {
    // Any exception, cancellation included, reaches the caller, and so does an HTTP error code, so
    // the panel learns whether the save happened.
    val api = ApiClient.api
    val response = withContext(Dispatchers.IO) {
        sendArverComponentesFromPanel(api, arverId, newIds)
    }
    if (!response.isSuccessful) throw Exception("Error al guardar componentes (${response.code()})")
}
