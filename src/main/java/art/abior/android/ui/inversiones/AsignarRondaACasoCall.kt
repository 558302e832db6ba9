package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AsignacionRondaACasoDto
import retrofit2.Response

/**
 * Assigns a round to a caso; returns the response.
 */
internal suspend fun asignarRondaACasoCall(
    api: AbiorApi,
    asigBody: Map<String, Any>
): Response<AsignacionRondaACasoDto> =
    api.createAsignacionRondaCaso(asigBody)
