package art.abior.android.ui.marketing.estudios

import art.abior.android.data.api.ApiClient

/**
 * The trailing slash is kept in the path; encuestaId is inserted unescaped.
 */
private suspend fun fetchMetricas(encuestaId: String) =
        ApiClient.api.getByUrl("https://studio-backend.example/api/marketing/encuestas/$encuestaId/metricas/")
