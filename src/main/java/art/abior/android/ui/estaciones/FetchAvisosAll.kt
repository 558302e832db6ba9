/*
 * Requests a station's notices like fetchAvisos but leaves out the third argument, so getAvisos
 * uses its own handling for that argument.
 */
package art.abior.android.ui.estaciones

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AvisoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun fetchAvisosAll(api: AbiorApi, estacionId: String): Response<PaginatedResponse<AvisoDto>> =
    api.getAvisos("estacion", estacionId)
