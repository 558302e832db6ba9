/*
 * Deactivates a gafete through the same update call used for role changes, sending only activo set
 * to false.
 */
package art.abior.android.ui.agentes

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.GafeteDto
import retrofit2.Response

internal suspend fun desactivarGafete(gafeteId: String): Response<GafeteDto> =
    ApiClient.api.updateGafete(gafeteId, mapOf("activo" to false))
