package art.abior.android.ui.credacs

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacEscrowAgentDto
import retrofit2.Response

/**
 * Loads the escrow agent for the given emprendimiento and returns the
 * raw Retrofit response; the caller inspects the status and body.
 */
suspend fun fetchEscrowAgent(emprendimientoId: String): Response<CredacEscrowAgentDto> =
    ApiClient.api.getEscrowAgentForEmprendimiento(emprendimientoId)
