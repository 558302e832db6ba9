package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient

/** Trae la solicitud por id. */
suspend fun fetchSolicitudDesar(solicitudId: String) =
    ApiClient.api.getSolicitudDesar(solicitudId)
