package art.abior.android.ui.shared

import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * Función `suspend` que lista el historial de versiones publicadas.
 *
 * Recibe el método `suspend` que hace la petición por referencia y
 * devuelve su respuesta tal cual.
 */
internal suspend fun requestVersiones(
    listVersiones: suspend () -> Response<PaginatedResponse<Map<String, Any?>>>,
): Response<PaginatedResponse<Map<String, Any?>>> = listVersiones()
