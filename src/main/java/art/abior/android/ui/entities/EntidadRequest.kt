/*
 * Loads a single entidad as an untyped map keyed by strings.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

/** Network request for EntidadDetailScreen. */
suspend fun entidadRequest(api: AbiorApi, entidadId: String): Response<Map<String, Any>> {
    // Values are typed Any, so callers must cast each field.
    return api.getEntidad(entidadId)
}
