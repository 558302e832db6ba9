/*
 * Asks the server to set up a credac keypair for one agent and returns the Retrofit response,
 * which callers must check for success.
 */
package art.abior.android.ui.agentes

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.AgenteKeypairDto
import retrofit2.Response

internal suspend fun activarAgenteCredacKeypair(agenteId: String): Response<AgenteKeypairDto> =
    ApiClient.api.setupAgenteCredacKeypair(agenteId)
