package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

/**
 * Opens a round for the given caso; returns the response.
 */
internal suspend fun abrirRondaCasoCall(
    api: AbiorApi,
    casoId: String,
    body: Map<String, Any>
): Response<Map<String, Any?>> =
    api.abrirRondaCasoInversion(casoId, body)
