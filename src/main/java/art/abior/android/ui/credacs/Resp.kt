/*
 * Sends a credac creation request through ApiClient.api and returns the call's result.
 */
package art.abior.android.ui.credacs

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacCreateRequest

internal suspend fun resp(req: CredacCreateRequest) = ApiClient.api.createCredac(req)
