package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient
import retrofit2.Response

// CreateAccionRequest.kt — Solicitud HTTP de alta de acción para la mini-alta

internal suspend fun createAccionRequest(body: Map<String, Any>): Response<Map<String, Any?>> {
    // The response is returned unchecked, so callers must test isSuccessful and read errorBody
    // themselves.
    return ApiClient.api.createAccion(body)
}
