/*
 * Requests the paginated getCaminoetapasMkt list for the ID in selectedEmpId, through the api the
 * caller passes.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

suspend fun fetchEtapResp1(api: AbiorApi, selectedEmpId: MutableState<String>): Response<PaginatedResponse<Map<String, Any>>> {
    // The Response is returned unchecked, so callers must test it.
    return api.getCaminoetapasMkt(selectedEmpId.value)
}
