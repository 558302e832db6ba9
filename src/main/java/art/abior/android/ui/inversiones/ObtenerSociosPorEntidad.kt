/*
 * Requests the socios for the given entity id from the shared API client.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient

suspend fun obtenerSociosPorEntidad(entidadId: String) =
    ApiClient.api.getSociosByEntidad(entidadId)
