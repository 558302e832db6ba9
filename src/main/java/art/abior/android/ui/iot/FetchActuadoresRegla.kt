/*
 * Loads one dispositivo's actuadores through the shared API client.
 */
package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ActuadorDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * Sends the same request as fetchActuadoresPaso and returns the raw Response unchecked.
 */
internal suspend fun fetchActuadoresRegla(dispositivoId: String): Response<PaginatedResponse<ActuadorDto>> = ApiClient.api.listActuadores(dispositivoId)
