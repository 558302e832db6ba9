/*
 * Loads one dispositivo's actuadores as a paginated response.
 */
package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ActuadorDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * No page argument is passed, so the server's default page is what comes back.
 */
internal suspend fun fetchActuadoresPaso(dispositivoId: String): Response<PaginatedResponse<ActuadorDto>> = ApiClient.api.listActuadores(dispositivoId)
