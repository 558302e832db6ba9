package art.abior.android.ui.tasks

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.ProcedimientoDto
import retrofit2.Response

/**
 * Fetches procedimientos for a given proceso.
 */
suspend fun fetchProcedimientosByProceso(
    api: AbiorApi,
    procesoId: String,
): Response<PaginatedResponse<ProcedimientoDto>> =
    api.getProcedimientosByProceso(procesoId)
