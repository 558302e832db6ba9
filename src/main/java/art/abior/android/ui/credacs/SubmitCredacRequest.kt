package art.abior.android.ui.credacs

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacCreateRequest
import art.abior.android.data.model.CredacDto
import retrofit2.Response

// Step: submit the encrypted Credac to the backend. Returns the raw Response.
suspend fun submitCredacRequest(request: CredacCreateRequest): Response<CredacDto> =
    ApiClient.api.createCredac(request)
