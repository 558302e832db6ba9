package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient

/** Crea una solicitud nueva. */
suspend fun crearSolicitudDesarResp(body: Map<String, Any>) =
    ApiClient.api.createSolicitudDesar(body)
