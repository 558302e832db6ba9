/*
 * Fetches one fiscal record by id through ApiClient.api, always passing "no-cache" alongside the
 * id.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CedulaFiscalDto
import retrofit2.Response

suspend fun fetchCedulaFiscalDetail(cedulaId: String): Response<CedulaFiscalDto> =
    ApiClient.api.getCedulaFiscal(cedulaId, "no-cache")
