package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

// CasoInversionRequest.kt — Solicitud HTTP GET caso de inversion por id

internal suspend fun casoInversionRequest(api: AbiorApi, casoId: String): Response<Map<String, Any>> {
    // The body is an untyped map, so callers read fields by key.
    val resp = api.getCasoInversion(casoId)
    return resp
}
