package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient

/**
 * Passes the device id straight to the authorized-agents listing call.
 */
internal suspend fun permisosAgentesRequest(dispositivoId: String) =
    ApiClient.api.listarAgentesAutorizadosDispositivo(dispositivoId)
