package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient

/** Ejecuta pausar compromiso y retorna true si fue exitoso */
internal suspend fun pausarCompromisoAction(compromisoId: String): Boolean {
    // Any non-2xx response yields false; network exceptions propagate to the caller.
    val resp = ApiClient.api.pausarCompromiso(compromisoId)
    return resp.isSuccessful
}
