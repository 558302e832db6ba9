/*
 * Fetches the command log of one IoT device through the shared API client, asking for a page size
 * of 100 and returning the raw Retrofit response.
 */
package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.LogComandoIoTDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun listarLogComandos(dispositivoId: String): Response<PaginatedResponse<LogComandoIoTDto>> =
    ApiClient.api.listLogComandosIoT(dispositivoId, pageSize = 100)
