package art.abior.android.ui.marketing.estudios

import art.abior.android.data.api.ApiClient

/**
 * Same base path as the metrics call, without the metricas segment.
 */
private suspend fun fetchEncuesta(encuestaId: String) =
    ApiClient.api.getByUrl("https://studio-backend.example/api/marketing/encuestas/$encuestaId/")
