package art.abior.android.ui.staff

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.StaffUserDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

// ── Top-level helpers ────────────────────────────────────────────────

private suspend fun fetchStaffUsers(api: AbiorApi, cc: String?): Response<PaginatedResponse<StaffUserDto>> =
    api.getStaffUsers(cc)

private suspend fun removeStaffCall(api: AbiorApi, u: StaffUserDto): Response<StaffUserDto> =
    api.removeStaff(u.id)

private suspend fun searchStaffCandidatesCall(
    api: AbiorApi,
    query: MutableState<String>,
): Response<List<StaffUserDto>> = api.searchStaffCandidates(query.value.trim())

private suspend fun promoteStaffCall(api: AbiorApi, dto: StaffUserDto): Response<StaffUserDto> =
    api.promoteStaff(mapOf("email" to dto.email))

// ── State-mutation helpers (suspend) ─────────────────────────────────

private suspend fun removeStaffAndReport(
    api: AbiorApi,
    u: StaffUserDto,
    context: Context,
    refreshKey: MutableIntState,
    actioning: MutableState<String?>,
) {
    try {
        val resp = withContext(Dispatchers.IO) { removeStaffCall(api, u) }
        if (resp.isSuccessful) {
            toast(context, "Acceso staff retirado a ${u.email}")
            // Bumping the key is what triggers a reload of the list; it only happens when the
            // removal succeeded.
            refreshKey.intValue += 1
        } else {
            // Falls back to the bare status code when the error body is absent or parseError
            // yields null.
            toast(context, parseError(resp.errorBody()?.string()) ?: "HTTP ${resp.code()}")
        }
    } catch (e: Exception) {
        toast(context, e.message ?: "Error al quitar staff")
    } finally {
        // Clears the in-flight marker on every path, success, HTTP error or exception, so the
        // row's action is usable again.
        actioning.value = null
    }
}

private suspend fun promoteAndReport(
    api: AbiorApi,
    dto: StaffUserDto,
    onPromoted: (String) -> Unit,
    onError: (String) -> Unit,
    promoting: MutableState<String?>,
) {
    try {
        val resp = withContext(Dispatchers.IO) { promoteStaffCall(api, dto) }
        if (resp.isSuccessful) onPromoted(dto.email)
        else onError(parseError(resp.errorBody()?.string()) ?: "HTTP ${resp.code()}")
    } catch (e: Exception) {
        onError(e.message ?: "Error al promover")
    } finally {
        // Reset in finally so a thrown request never leaves the promote action stuck as in
        // progress.
        promoting.value = null
    }
}
