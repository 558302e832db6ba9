package art.abior.android.ui.marketing.estudios

import art.abior.android.BuildConfig
import art.abior.android.data.api.ApiClient

/**
 * GETs one market study by id; the raw Response is returned, so callers check the status.
 */
suspend fun detalleEstudioRequest(estudioId: String) =
    ApiClient.api.getByUrl("${BuildConfig.API_BASE_URL}/api/marketing/estudios/$estudioId/")
