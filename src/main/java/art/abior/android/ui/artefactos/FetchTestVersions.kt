/*
 * Suspends to fetch the PaginatedResponse of TestVersionDto items for one testArtefaId and returns
 * the raw Retrofit Response, so callers must check success before reading the body.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.TestVersionDto
import retrofit2.Response

suspend fun fetchTestVersions(api: AbiorApi, testArtefaId: String): Response<PaginatedResponse<TestVersionDto>> =
    api.getTestVersionsByTestArtefa(testArtefaId)
