package art.abior.android.ui.credacs

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacDto
import art.abior.android.data.model.CredacOptInEscrowBody

/**
 * Sends the escrow opt-in for an already created credac, keyed by its server id.
 */
internal suspend fun optInResp(credacCreated: CredacDto, encryptedDekForEscrow: String) = ApiClient.api.optInEscrow(
    credacCreated.id,
    CredacOptInEscrowBody(encryptedDekForEscrow)
)
