/*
 * Same fetch for the editor, but it takes a nullable id and throws if that id is null.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CedulaFiscalDto
import retrofit2.Response

suspend fun fetchCedulaFiscal(cedulaId: String?): Response<CedulaFiscalDto> =
    ApiClient.api.getCedulaFiscal(cedulaId!!, "no-cache")
