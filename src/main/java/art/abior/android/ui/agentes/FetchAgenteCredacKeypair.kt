/*
 * Reads an agent's credac keypair and returns the same DTO type that the keypair setup call
 * returns.
 */
package art.abior.android.ui.agentes

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.AgenteKeypairDto
import retrofit2.Response

internal suspend fun fetchAgenteCredacKeypair(agenteId: String): Response<AgenteKeypairDto> =
    ApiClient.api.getAgenteCredacKeypair(agenteId)
