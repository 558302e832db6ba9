/*
 * Requests a paginated list of perfiles as raw key-value maps, filtered by the emp value held in
 * state.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse

import retrofit2.Response

/**
 * The state value is read when the call starts, so later edits don't change the request already
 * sent.
 */
suspend fun loadPerfilesMktAlt(api: AbiorApi, state: MutableState<String>): Response<PaginatedResponse<Map<String, Any?>>> =
    api.getPerfilesMkt(emp = state.value)
