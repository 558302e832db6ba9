/*
 * Fetches the user context from the given api and returns the Retrofit response unchecked.
 */
package art.abior.android.ui.emprendimientos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.UserContextResponse
import retrofit2.Response

suspend fun fetchUserContext(api: AbiorApi): Response<UserContextResponse> = api.getUserContext()
