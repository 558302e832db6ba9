/*
 * Sends a revoke for gafeteId on a credac through the shared ApiClient.api, not through an api
 * instance passed in.
 */
package art.abior.android.ui.credacs

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacDto
import retrofit2.Response

internal suspend fun revokeResp(credac: CredacDto, gafeteId: String): Response<Map<String, @JvmSuppressWildcards Any?>> =
    ApiClient.api.revokeCredac(credac.id, gafeteId)
