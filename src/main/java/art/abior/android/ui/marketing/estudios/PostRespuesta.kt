package art.abior.android.ui.marketing.estudios

import art.abior.android.data.api.ApiClient

/**
 * Sends a single answer map as the request body; the result is discarded.
 */
private suspend fun postRespuesta(item: Map<String, Any?>) {
    ApiClient.api.postByUrl("https://studio-backend.example/api/marketing/respuestas-encuesta/", item)
}
