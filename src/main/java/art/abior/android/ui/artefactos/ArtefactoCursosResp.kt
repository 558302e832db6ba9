/*
 * Fetches the cursos linked to one artefacto through the context key "artefa.artefacto" and the
 * artefacto's id.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CursoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * Returns the paginated Retrofit Response without unwrapping it, leaving error handling to the
 * caller.
 */
suspend fun artefactoCursosResp(api: AbiorApi, artefactoId: String): Response<PaginatedResponse<CursoDto>> =
    api.getCursosByContext("artefa.artefacto", artefactoId)
