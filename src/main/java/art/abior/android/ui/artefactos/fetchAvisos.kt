package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AvisoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun fetchAvisos(api: AbiorApi, arverId: String): Response<PaginatedResponse<AvisoDto>> {
    // Passes archivado = false so that only avisos not yet archived are requested for this arver.
    return api.getAvisos(targetModel = "arver", targetObjectId = arverId, archivado = false)
}
