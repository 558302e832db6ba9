/*
 * Fetches the avisos of one artefacto by passing the fixed context "artefacto" and its id to
 * getAvisos.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AvisoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * Leaves out getAvisos' third argument, so its declared default applies.
 */
suspend fun artefactoAvisosAll(api: AbiorApi, artefactoId: String): Response<PaginatedResponse<AvisoDto>> =
    api.getAvisos("artefacto", artefactoId)
