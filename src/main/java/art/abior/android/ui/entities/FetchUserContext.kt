/*
 * Suspends to fetch the user context and returns AbiorApi's Response untouched for the caller to
 * check.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.UserContextResponse
import retrofit2.Response

suspend fun fetchUserContext(api: AbiorApi): Response<UserContextResponse> =
    api.getUserContext()
