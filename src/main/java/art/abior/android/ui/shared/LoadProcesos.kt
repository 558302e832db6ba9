/*
 * Fetches a paginated list of ProcesoDto filtered by the emprendimiento id held in the given
 * state.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.ProcesoDto

import retrofit2.Response

suspend fun loadProcesos(state: MutableState<String>): Response<PaginatedResponse<ProcesoDto>> {
    // Uses the shared ApiClient.api client instead of taking an api parameter.
    val api = ApiClient.api
    // The state's current value becomes empId at call time.
    return api.getProcesosByEmprendimiento(empId = state.value)
}
