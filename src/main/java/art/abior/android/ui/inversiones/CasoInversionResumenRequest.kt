package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

// CasoInversionResumenRequest.kt — Solicitud HTTP GET resumen de caso de inversion

internal suspend fun casoInversionResumenRequest(api: AbiorApi, casoId: String): Response<Map<String, Any>> {
    // The summary comes as a raw map; callers must cast each field they read.
    val resp = api.getCasoInversionResumen(casoId)
    return resp
}
