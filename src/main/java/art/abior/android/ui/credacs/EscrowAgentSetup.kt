package art.abior.android.ui.credacs

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacEscrowAgentDto
import art.abior.android.data.model.CredacEscrowAgentSetupBody
import retrofit2.Response

/**
 * Sets up the escrow agent for the given emprendimiento and returns the
 * Retrofit `Response` wrapper, not the unwrapped body.
 */
suspend fun sendEscrowAgentSetup(
    emprendimientoId: String,
    activo: Boolean,
): Response<CredacEscrowAgentDto> =
    ApiClient.api.setupEscrowAgent(
        CredacEscrowAgentSetupBody(
            emprendimientoId,
            activo,
        ),
    )
