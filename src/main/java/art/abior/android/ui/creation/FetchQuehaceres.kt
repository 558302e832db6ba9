package art.abior.android.ui.creation

import androidx.compose.runtime.MutableState

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.QuehacerDto

import retrofit2.Response

// A blank search query is sent as no filter
internal suspend fun fetchQuehaceres(searchQuery: String): Response<PaginatedResponse<QuehacerDto>> =
    ApiClient.api.getQuehaceres(
        page = 1,
        search = searchQuery.ifBlank { null },
    )
