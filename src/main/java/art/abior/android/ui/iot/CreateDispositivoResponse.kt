/*
 * Sends a device-creation body through ApiClient.api and returns the unchecked Retrofit Response
 * for callers to inspect.
 */
package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.DispositivoCreateBody
import art.abior.android.data.model.DispositivoDto

import retrofit2.Response

suspend fun createDispositivoResponse(body: DispositivoCreateBody): Response<DispositivoDto> =
    ApiClient.api.createDispositivo(body)
