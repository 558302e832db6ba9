/*
 * Fetches the public key of the party named as requester on an access request.
 */
package art.abior.android.ui.credacs

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CredacAccessRequestDto
import art.abior.android.data.model.GafetePubkeyDto
import retrofit2.Response

class PubkeyResponseCall(
    private val api: AbiorApi,
    private val request: CredacAccessRequestDto,
) {
    /**
     * Looks up by request.requester and returns the unchecked Response as is.
     */
    suspend fun run(): Response<GafetePubkeyDto> = api.getGafetePubkey(request.requester)
}
