/*
 * Sends a command body to one IoT device and returns the untouched Retrofit response for the
 * caller to read.
 */
package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.IotComandoBody
import retrofit2.Response

internal suspend fun ejecutarComando(
    dispositivoId: String,
    body: IotComandoBody,
): Response<Map<String, Any?>> = ApiClient.api.ejecutarComandoIoT(dispositivoId, body)
