/*
 * Sends a grant request for one credac by its id and returns the untyped map response with no
 * status check.
 */
package art.abior.android.ui.credacs

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CredacDto
import art.abior.android.data.model.CredacGrantRequest
import retrofit2.Response

internal suspend fun grantResp(
    api: AbiorApi, credac: CredacDto, request: CredacGrantRequest
): Response<Map<String, @JvmSuppressWildcards Any>> =
    api.grantCredac(credac.id, request)
