package art.abior.android.ui.account

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.TwoFactorStatusResponse

import retrofit2.Response

/**
 * Loads the account's 2FA status, sending the no-cache directive so the
 * server state is fetched fresh.
 */
suspend fun load2faStatus(): Response<TwoFactorStatusResponse> =
    ApiClient.api.get2faStatus("no-cache")
