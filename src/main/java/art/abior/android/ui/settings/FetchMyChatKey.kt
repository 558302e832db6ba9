/*
 * Requests the current user's chat key record from the backend API.
 */
package art.abior.android.ui.settings

import art.abior.android.data.api.ApiClient
import retrofit2.Response

internal suspend fun fetchMyChatKey(): Response<Map<String, Any?>> = ApiClient.api.getMyChatKey()
