package art.abior.android.ui.creation

import androidx.compose.runtime.MutableState

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.TareaDto

import retrofit2.Response

// A blank query is sent as no search filter.
internal suspend fun searchTareas(searchQuery: MutableState<String>): Response<PaginatedResponse<TareaDto>> =
    ApiClient.api.getTareas(page = 1, search = searchQuery.value.ifBlank { null })
