package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CasoInversionDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

// CasosInversionRequest.kt — Solicitud HTTP GET casos de inversion

internal suspend fun casosInversionRequest(
    api: AbiorApi,
    eid: String,
): Response<PaginatedResponse<CasoInversionDto>> {
    // The entity id is passed by name as entidad, so parameter order in the API does not matter.
    val resp = api.getCasosInversion(entidad = eid)
    return resp
}
