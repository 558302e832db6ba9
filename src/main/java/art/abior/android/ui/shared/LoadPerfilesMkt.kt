/*
 * Fetches one page of perfiles as untyped maps, passing the state's current string as the emp
 * filter.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse

import retrofit2.Response

/**
 * The state is read once per call, and HTTP error statuses come back inside the Response for the
 * caller to check.
 */
suspend fun loadPerfilesMkt(api: AbiorApi, state: MutableState<String>): Response<PaginatedResponse<Map<String, Any?>>> =
    api.getPerfilesMkt(emp = state.value)
