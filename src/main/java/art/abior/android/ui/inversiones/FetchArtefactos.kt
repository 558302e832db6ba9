/*
 * Requests artefactos from the shared API client with no paging arguments and returns the Retrofit
 * response untouched.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ArtefactoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

private suspend fun fetchArtefactos(): Response<PaginatedResponse<ArtefactoDto>> =
    ApiClient.api.getArtefactos()
