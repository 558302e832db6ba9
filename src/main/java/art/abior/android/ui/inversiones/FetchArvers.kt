/*
 * Loads arvers for the selected artefacto, reading its id from Compose state.
 */
package art.abior.android.ui.inversiones

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ArverDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * Throws if no artefacto is selected yet.
 */
private suspend fun fetchArvers(artefactoId: MutableState<String?>): Response<PaginatedResponse<ArverDto>> =
    ApiClient.api.getArversByArtefacto(artefactoId.value!!)
