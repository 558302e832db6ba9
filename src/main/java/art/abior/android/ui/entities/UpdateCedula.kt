/*
 * Sends an update of a cédula fiscal by its id and returns the raw Retrofit Response; a null
 * cedulaId throws NullPointerException before any request is sent.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CedulaFiscalDto
import art.abior.android.data.model.CedulaFiscalRequest
import retrofit2.Response

suspend fun updateCedula(cedulaId: String?, request: CedulaFiscalRequest): Response<CedulaFiscalDto> =
    ApiClient.api.updateCedulaFiscal(cedulaId!!, request)
