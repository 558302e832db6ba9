/*
 * Requests the paginated getContenidosMkt list for the ID in selectedEmpId, through the shared
 * ApiClient.api.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

suspend fun fetchContResp(selectedEmpId: MutableState<String>): Response<PaginatedResponse<Map<String, Any>>> {
    // The state is read once per call.
    return ApiClient.api.getContenidosMkt(selectedEmpId.value)
}
