package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

// RondaRequest.kt — Solicitud HTTP GET ronda por id

internal suspend fun rondaRequest(api: AbiorApi, rondaId: String): Response<Map<String, Any>> {
    // A non-success status is passed back as is, not thrown.
    val resp = api.getRonda(rondaId)
    return resp
}
