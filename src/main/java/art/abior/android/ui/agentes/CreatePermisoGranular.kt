/*
 * Sends a string-only field map to ApiClient.api.createPermisoGranular and hands back the raw
 * Retrofit Response.
 */
package art.abior.android.ui.agentes

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PermisoGranularDto
import retrofit2.Response

suspend fun createPermisoGranular(body: Map<String, String>): Response<PermisoGranularDto> =
    ApiClient.api.createPermisoGranular(body)
