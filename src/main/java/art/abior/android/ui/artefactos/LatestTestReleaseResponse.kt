/*
 * Calls getLatestTestReleaseByVersion with the given id and returns its Retrofit Response
 * unchanged, so callers must check the status and body themselves.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AppReleaseDto
import retrofit2.Response

internal suspend fun AbiorApi.latestTestReleaseResponse(testVersionId: String): Response<AppReleaseDto> =
    getLatestTestReleaseByVersion(testVersionId)
