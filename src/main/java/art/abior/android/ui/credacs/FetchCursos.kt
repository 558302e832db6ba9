package art.abior.android.ui.credacs

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CursoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

// Step: fetch the cursos for this emprendimiento.
suspend fun fetchCursos(emprendimientoId: String): Response<PaginatedResponse<CursoDto>> =
    ApiClient.api.getCursosByEmprendimiento(emprendimientoId)
