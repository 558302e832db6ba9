/*
 * Fetches the cipher data for a credac by its id and returns the raw Retrofit response, so the
 * caller checks success.
 */
package art.abior.android.ui.credacs

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacCipherDto
import art.abior.android.data.model.CredacDto

import retrofit2.Response

private suspend fun fetchCredacCipher(credac: CredacDto): Response<CredacCipherDto> {
    return ApiClient.api.getCredacCipher(credac.id)
}
