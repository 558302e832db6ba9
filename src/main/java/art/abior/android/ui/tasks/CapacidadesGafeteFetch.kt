package art.abior.android.ui.tasks

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CapacidadGafeteDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/** Call: obtiene el listado de capacidades de gafete desde la API (no-cache). */
class CapacidadesGafeteFetch(private val api: AbiorApi) {
    /**
     * Sends "no-cache" so each call asks the server for a fresh list instead of accepting a cached
     * response.
     */
    suspend operator fun invoke(): Response<PaginatedResponse<CapacidadGafeteDto>> =
        api.getCapacidadesGafete(cacheControl = "no-cache")
}
