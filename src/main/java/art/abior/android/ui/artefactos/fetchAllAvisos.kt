package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AvisoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun fetchAllAvisos(api: AbiorApi, arverId: String): Response<PaginatedResponse<AvisoDto>> {
    // No archivado filter is passed, so the result includes both archived and open avisos.
    return api.getAvisos(targetModel = "arver", targetObjectId = arverId)
}
