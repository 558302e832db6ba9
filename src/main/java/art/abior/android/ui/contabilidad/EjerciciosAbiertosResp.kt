package art.abior.android.ui.contabilidad

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/** Ejercicios abiertos del emprendimiento. */
suspend fun ejerciciosAbiertosResp(
    api: AbiorApi,
    emprendimientoId: String
): Response<PaginatedResponse<Map<String, Any>>> =
    api.getEjercicios(emprendimientoId, "abierto")
