/*
 * Sends an authorization body for one device and returns the raw Retrofit response; the caller
 * checks its status.
 */
package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient
import retrofit2.Response

internal suspend fun autorizarAgente(
    dispositivoId: String,
    body: Map<String, Any>,
): Response<Map<String, Any?>> = ApiClient.api.autorizarAgenteDispositivo(dispositivoId, body)
