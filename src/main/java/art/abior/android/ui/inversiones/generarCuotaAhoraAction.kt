package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient

/** Ejecuta generar-cuota-ahora y retorna true si fue exitoso */
internal suspend fun generarCuotaAhoraAction(compromisoId: String): Boolean {
    // Only the HTTP status is checked; the response body is ignored and exceptions propagate.
    val resp = ApiClient.api.generarCuotaCompromisoAhora(compromisoId)
    return resp.isSuccessful
}
