/*
 * Sends a new status for one SolicitudDesarDto through ApiClient and returns the raw Retrofit
 * Response.
 */
package art.abior.android.ui.solicitudes

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.SolicitudDesarDto
import retrofit2.Response

suspend fun updateSolicitudDesarStatus(
    solicitudId: String,
    newStatus: String,
): Response<SolicitudDesarDto> =
    ApiClient.api.updateSolicitudDesar(solicitudId, mapOf("status" to newStatus))
