package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

/**
 * Creates a ronda; returns the response.
 */
internal suspend fun createRondaCall(
    api: AbiorApi,
    rondaBody: Map<String, Any>
): Response<Map<String, Any?>> =
    api.createRonda(rondaBody)
