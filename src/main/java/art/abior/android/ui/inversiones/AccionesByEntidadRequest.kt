/*
 * Fetches the paginated acciones of one entity id through the given AbiorApi and returns the raw
 * Retrofit response.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AccionDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

// AccionesByEntidadRequest.kt — Solicitud HTTP GET acciones de una entidad

internal suspend fun accionesByEntidadRequest(
    api: AbiorApi,
    eid: String,
): Response<PaginatedResponse<AccionDto>> {
    // No status check is done here, so callers must test isSuccessful and a null body themselves.
    val resp = api.getAccionesByEntidad(eid)
    return resp
}
