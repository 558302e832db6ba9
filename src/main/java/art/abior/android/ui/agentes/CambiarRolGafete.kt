/*
 * Changes a gafete's role through the gafete update call, sending a map whose only key is rol.
 */
package art.abior.android.ui.agentes

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.GafeteDto
import retrofit2.Response

internal suspend fun cambiarRolGafete(gafeteId: String, nuevoRol: String): Response<GafeteDto> =
    ApiClient.api.updateGafete(gafeteId, mapOf("rol" to nuevoRol))
