/*
 * Same as grantResp, but sends a CredacGrantRequestWithTTL, and returns the response map to the
 * caller without checking it.
 */
package art.abior.android.ui.credacs

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CredacDto
import art.abior.android.data.model.CredacGrantRequestWithTTL
import retrofit2.Response

internal suspend fun grantWithTtlResp(
    api: AbiorApi, credac: CredacDto, ttl: CredacGrantRequestWithTTL
): Response<Map<String, @JvmSuppressWildcards Any>> =
    api.grantCredacWithTTL(credac.id, ttl)
