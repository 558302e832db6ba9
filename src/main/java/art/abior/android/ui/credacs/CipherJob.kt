/*
 * Fetches the cipher for a credac by its id and returns the raw Retrofit response without checking
 * it.
 */
package art.abior.android.ui.credacs

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CredacCipherDto
import art.abior.android.data.model.CredacDto
import retrofit2.Response

internal suspend fun cipherJob(api: AbiorApi, credac: CredacDto): Response<CredacCipherDto> =
    api.getCredacCipher(credac.id)
