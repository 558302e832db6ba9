/*
 * Builds the same GET URL as fetchHallazgo; crearPlan calls this one to refresh after creating a
 * plan.
 */
package art.abior.android.ui.marketing.estudios

import art.abior.android.BuildConfig
import art.abior.android.data.api.ApiClient

suspend fun fetchHallazgoDetail(hallazgoId: String) =
    ApiClient.api.getByUrl("${BuildConfig.API_BASE_URL}/api/marketing/hallazgos/$hallazgoId/")
