/*
 * Sends the embedded dashboard request straight to the shared API client, with no retry or error
 * mapping.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.DashboardInversionesDto
import retrofit2.Response

/**
 * Callers must check the Response, since HTTP error statuses come back inside it rather than
 * throwing.
 */
internal suspend fun fetchInversionesDashboardEmbedded(
    entidadParam: String,
    empParam: String,
    cacheControl: String,
): Response<DashboardInversionesDto> =
    ApiClient.api.getInversionesDashboard(entidadParam, empParam, cacheControl)
