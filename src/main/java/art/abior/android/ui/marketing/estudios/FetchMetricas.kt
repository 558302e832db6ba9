/*
 * Fetches the metrics of one survey by id from the configured API base URL.
 */
package art.abior.android.ui.marketing.estudios

import art.abior.android.BuildConfig
import art.abior.android.data.api.ApiClient

internal suspend fun fetchMetricas(encuestaId: String) =
        ApiClient.api.getByUrl("${BuildConfig.API_BASE_URL}/api/marketing/encuestas/$encuestaId/metricas/")
