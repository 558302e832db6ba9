/*
 * Fetches a paginated list of granular permisos for a gafete, passing only the gafete's id to
 * ApiClient.api.
 */
package art.abior.android.ui.agentes

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.GafeteDto
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.PermisoGranularDto
import retrofit2.Response

suspend fun permisosGranulares(gafete: GafeteDto): Response<PaginatedResponse<PermisoGranularDto>> =
    ApiClient.api.getPermisosGranulares(gafete.id)
