package art.abior.android.ui.credacs

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacEscrowAgentDto
import retrofit2.Response

// Step: fetch the escrow agent for this emprendimiento.
suspend fun fetchEscrowAgent(emprendimientoId: String): Response<CredacEscrowAgentDto> =
    ApiClient.api.getEscrowAgentForEmprendimiento(emprendimientoId)
