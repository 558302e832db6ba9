/*
 * Fetches the test versions recorded for the given taId, with no functional flag or page size
 * given.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.TestVersionDto
import retrofit2.Response

/**
 * Unlike artefactoFuncionalResp, which asks for 100 per page, this call passes no page size.
 */
suspend fun artefactoLatestResp(api: AbiorApi, taId: String): Response<PaginatedResponse<TestVersionDto>> =
    api.getTestVersionsByTestArtefa(taId)
