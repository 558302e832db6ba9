package art.abior.android.ui.credacs

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacCipherDto
import retrofit2.Response

/**
 * Returns the raw Retrofit Response, so callers must check isSuccessful and body themselves.
 */
suspend fun fetchCredacCipher(credacId: String): Response<CredacCipherDto> =
    ApiClient.api.getCredacCipher(credacId)
