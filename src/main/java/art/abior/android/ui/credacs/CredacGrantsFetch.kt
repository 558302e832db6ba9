package art.abior.android.ui.credacs

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacDto
import art.abior.android.data.model.CredacGrantEntryDto
import retrofit2.Response

// Loads the grants of the given credac and returns the raw Retrofit response.
suspend fun fetchCredacGrants(credac: CredacDto): Response<List<CredacGrantEntryDto>> =
    ApiClient.api.getCredacGrants(credac.id)
