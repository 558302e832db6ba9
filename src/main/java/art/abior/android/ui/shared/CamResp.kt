/*
 * Requests the paginated getCaminosMkt list for the ID held in selectedEmpId.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

suspend fun fetchCamResp(api: AbiorApi, selectedEmpId: MutableState<String>): Response<PaginatedResponse<Map<String, Any>>> {
    // The state is read once, when the call starts.
    return api.getCaminosMkt(selectedEmpId.value)
}
