/*
 * Fetches the cipher record for the credac that an access request refers to.
 */
package art.abior.android.ui.credacs

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CredacAccessRequestDto
import art.abior.android.data.model.CredacCipherDto
import retrofit2.Response

class CipherResponseCall(
    private val api: AbiorApi,
    private val request: CredacAccessRequestDto,
) {
    /**
     * Keyed by request.credac, not the request id; the status check is left to the caller.
     */
    suspend fun run(): Response<CredacCipherDto> = api.getCredacCipher(request.credac)
}
