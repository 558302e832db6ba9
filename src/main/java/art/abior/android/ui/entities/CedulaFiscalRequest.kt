/*
 * Fetches one CedulaFiscalDto by id through the shared ApiClient.api rather than an API passed in
 * by the caller.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CedulaFiscalDto
import retrofit2.Response

/** Network request for EntidadDetailScreen. */
suspend fun cedulaFiscalRequest(cfId: String): Response<CedulaFiscalDto> {
    // Always passes "no-cache" as the cache argument.
    return ApiClient.api.getCedulaFiscal(cfId, "no-cache")
}
