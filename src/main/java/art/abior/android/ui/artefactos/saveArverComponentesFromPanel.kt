package art.abior.android.ui.artefactos

import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun saveArverComponentesFromPanel(arverId: String, newIds: List<String>) {
    // Failures are swallowed, so the panel gets no signal when saving fails.
    try {
        val api = ApiClient.api
        withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher and ignores the returned response, including non-success
            // codes.
            sendArverComponentesFromPanel(api, arverId, newIds)
        }
    } catch (_: Exception) { /* errors are ignored */ }
}
