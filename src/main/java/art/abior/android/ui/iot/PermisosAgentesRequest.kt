package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient

/**
 * Private to this file; passes the device id straight to the authorized-agents listing call.
 */
private suspend fun permisosAgentesRequest(dispositivoId: String) =
    ApiClient.api.listarAgentesAutorizadosDispositivo(dispositivoId)
