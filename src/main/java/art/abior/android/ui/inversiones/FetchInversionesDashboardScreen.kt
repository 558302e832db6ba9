/*
 * Sends the full-screen dashboard request straight to the shared API client, passing all three
 * arguments unchanged.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.DashboardInversionesDto
import retrofit2.Response

/**
 * The caller's cacheControl value is forwarded as given, so choosing a cached or fresh response is
 * up to the caller.
 */
internal suspend fun fetchInversionesDashboardScreen(
    entidadParam: String,
    empParam: String,
    cacheControl: String,
): Response<DashboardInversionesDto> =
    ApiClient.api.getInversionesDashboard(entidadParam, empParam, cacheControl)
