/*
 * Three wrappers over the shared ApiClient fetch paginated acceptance criteria, each passing its
 * own scope string ("procedimiento", "quehacer" or "tarea") with the matching id to
 * getCriteriosAceptacion.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CriterioAceptacionDto
import art.abior.android.data.model.PaginatedResponse

import retrofit2.Response

internal suspend fun fetchCriteriosAceptacion(
    procedimientoId: String,
): Response<PaginatedResponse<CriterioAceptacionDto>> =
    ApiClient.api.getCriteriosAceptacion("procedimiento", procedimientoId)

internal suspend fun fetchCriteriosResponse(quehacerId: String): Response<PaginatedResponse<CriterioAceptacionDto>> =
    ApiClient.api.getCriteriosAceptacion("quehacer", quehacerId)

/**
 * The return type here is inferred from getCriteriosAceptacion rather than declared.
 */
internal suspend fun fetchTareaCriterios(tareaId: String) =
    ApiClient.api.getCriteriosAceptacion(
        "tarea",
        tareaId
    )
