/*
 * Returns the raw Retrofit response for the user context without checking its status or body.
 */
package art.abior.android.ui.estaciones

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.UserContextResponse
import retrofit2.Response

internal suspend fun fetchUserContext(api: AbiorApi): Response<UserContextResponse> =
    api.getUserContext()
