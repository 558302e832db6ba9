/*
 * Fetches the gafetes list through ApiClient, always passing the fixed string "no-cache"; status
 * and errors are left to callers.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ChoicesResponse
import art.abior.android.data.model.GafeteDto
import retrofit2.Response

private suspend fun fetchMisGafetesHumanos(): Response<ChoicesResponse<GafeteDto>> =
    ApiClient.api.getMisGafetesHumanos("no-cache")
