/*
 * Lists the sensores attached to one dispositivo through the shared API client.
 */
package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.SensorDto
import retrofit2.Response

/**
 * Network failures throw from this suspend call, while HTTP errors come back in the Response.
 */
internal suspend fun fetchSensores(dispositivoId: String): Response<PaginatedResponse<SensorDto>> = ApiClient.api.listSensores(dispositivoId)
