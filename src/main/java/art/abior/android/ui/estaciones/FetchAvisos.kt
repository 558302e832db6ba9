/*
 * Requests the notices for one station, passing the owner type "estacion", its id, and false as
 * the third argument.
 */
package art.abior.android.ui.estaciones

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AvisoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun fetchAvisos(api: AbiorApi, estacionId: String): Response<PaginatedResponse<AvisoDto>> =
    api.getAvisos("estacion", estacionId, false)
