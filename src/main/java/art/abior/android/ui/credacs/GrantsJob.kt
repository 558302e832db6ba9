/*
 * Fetches a credac's grant entries by its id; the caller must check the Retrofit response status.
 */
package art.abior.android.ui.credacs

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CredacDto
import art.abior.android.data.model.CredacGrantEntryDto
import retrofit2.Response

internal suspend fun grantsJob(api: AbiorApi, credac: CredacDto): Response<List<CredacGrantEntryDto>> =
    api.getCredacGrants(credac.id)
