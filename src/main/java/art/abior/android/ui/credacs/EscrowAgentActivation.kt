package art.abior.android.ui.credacs

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacEscrowAgentActivateBody
import art.abior.android.data.model.CredacEscrowAgentDto
import retrofit2.Response

/**
 * Activates or deactivates the given escrow agent and returns the
 * Retrofit `Response` wrapper.
 */
suspend fun sendEscrowAgentActivation(
    current: CredacEscrowAgentDto,
    newValue: Boolean,
): Response<CredacEscrowAgentDto> =
    ApiClient.api.activateEscrowAgent(
        current.id,
        CredacEscrowAgentActivateBody(newValue),
    )
