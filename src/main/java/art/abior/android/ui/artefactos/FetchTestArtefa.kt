/*
 * Suspends to fetch one TestArtefaDto by id and returns the raw Retrofit Response, so callers
 * check its status and body.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.TestArtefaDto
import retrofit2.Response

suspend fun fetchTestArtefa(api: AbiorApi, testArtefaId: String): Response<TestArtefaDto> =
    api.getTestArtefa(testArtefaId)
