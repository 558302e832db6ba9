/*
 * Sends a GET for a single hallazgo, with the URL built on BuildConfig.API_BASE_URL.
 */
package art.abior.android.ui.marketing.estudios

import art.abior.android.BuildConfig
import art.abior.android.data.api.ApiClient

suspend fun fetchHallazgo(hallazgoId: String) =
    ApiClient.api.getByUrl("${BuildConfig.API_BASE_URL}/api/marketing/hallazgos/$hallazgoId/")
