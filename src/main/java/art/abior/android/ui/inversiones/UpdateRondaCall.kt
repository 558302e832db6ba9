package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

/**
 * Updates the ronda being edited; the id must be set.
 */
internal suspend fun updateRondaCall(
    api: AbiorApi,
    rondaId: String?,
    body: Map<String, Any>
): Response<Map<String, Any?>> =
    api.updateRonda(rondaId!!, body)
