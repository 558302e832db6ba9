/*
 * Passes the id to getTestVersion and returns its Retrofit Response as is, leaving callers to
 * inspect it.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.TestVersionDto
import retrofit2.Response

internal suspend fun AbiorApi.testVersionResponse(testVersionId: String): Response<TestVersionDto> =
    getTestVersion(testVersionId)
