/*
 * Loads a page of perfiles, each a map of field names to values, using the state's string as emp.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse

import retrofit2.Response

/**
 * The caller must check the returned Response for success, since HTTP error statuses don't throw
 * here.
 */
suspend fun loadPerfilesMktCopy(api: AbiorApi, state: MutableState<String>): Response<PaginatedResponse<Map<String, Any?>>> =
    api.getPerfilesMkt(emp = state.value)
