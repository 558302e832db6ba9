/*
 * Posts an approval for one access request, addressed by its id and carrying the already-wrapped
 * key string.
 */
package art.abior.android.ui.credacs

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CredacAccessApproveBody
import art.abior.android.data.model.CredacAccessRequestDto
import retrofit2.Response

class ApproveResponseCall(
    private val api: AbiorApi,
    private val request: CredacAccessRequestDto,
    private val wrappedB64: String,
) {
    /**
     * Returns the raw Retrofit response; non-2xx statuses do not throw, so callers must check it.
     */
    suspend fun run(): Response<CredacAccessRequestDto> = api.approveCredacAccessRequest(
        request.id,
        CredacAccessApproveBody(wrappedB64),
    )
}
