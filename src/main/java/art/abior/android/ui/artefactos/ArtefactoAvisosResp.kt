/*
 * Fetches one artefacto's avisos the same way as artefactoAvisosAll, except that it passes false
 * as getAvisos' third argument.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AvisoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * Callers get the raw Retrofit Response and must check it succeeded before reading the body.
 */
suspend fun artefactoAvisosResp(api: AbiorApi, artefactoId: String): Response<PaginatedResponse<AvisoDto>> =
    api.getAvisos("artefacto", artefactoId, false)
