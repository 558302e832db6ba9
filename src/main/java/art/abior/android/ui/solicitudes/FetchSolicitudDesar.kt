/*
 * Loads one SolicitudDesarDto by id through ApiClient and returns the raw Retrofit Response for
 * the caller to check.
 */
package art.abior.android.ui.solicitudes

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.SolicitudDesarDto
import retrofit2.Response

suspend fun fetchSolicitudDesar(solicitudId: String): Response<SolicitudDesarDto> =
    ApiClient.api.getSolicitudDesar(solicitudId)
