/*
 * Asks ApiClient.api to delete one permiso by id and returns its Response<Unit>.
 */
package art.abior.android.ui.agentes

import art.abior.android.data.api.ApiClient
import retrofit2.Response

suspend fun deletePermisoGranular(permisoId: String): Response<Unit> =
    ApiClient.api.deletePermisoGranular(permisoId)
