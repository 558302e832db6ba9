/*
 * POSTs an empty map to the hallazgo's crear-plan endpoint; crearPlan checks isSuccessful on the
 * result before refreshing.
 */
package art.abior.android.ui.marketing.estudios

import art.abior.android.BuildConfig
import art.abior.android.data.api.ApiClient

suspend fun postCrearPlan(hallazgoId: String) =
    ApiClient.api.postByUrl(
        "${BuildConfig.API_BASE_URL}/api/marketing/hallazgos/$hallazgoId/crear-plan/",
        emptyMap()
    )
