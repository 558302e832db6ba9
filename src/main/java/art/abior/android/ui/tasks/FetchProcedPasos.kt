/*
 * Fetches the paginated steps of one procedure through a caller-supplied AbiorApi, not the shared
 * ApiClient.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.ProcedPasoDto

import retrofit2.Response

/**
 * The id comes before the "procedimiento" scope string, the reverse of getCriteriosAceptacion's
 * order.
 */
internal suspend fun fetchProcedPasos(
    api: AbiorApi,
    procedimientoId: String,
): Response<PaginatedResponse<ProcedPasoDto>> =
    api.getProcedPasosByProcedimiento(procedimientoId, "procedimiento")
