package art.abior.android.ui.solicitudes

import art.abior.android.data.api.ApiClient

/**
 * Fetches one SolicitudDesar by id.
 */
internal suspend fun fetchSolicitudDesar(solicitudId: String) =
    ApiClient.api.getSolicitudDesar(solicitudId)
