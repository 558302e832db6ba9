package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient

/**
 * Private to this file; lists actuators for one device id, returning the API response unchanged.
 */
private suspend fun reglasActuadoresRequest(dispositivoId: String) =
    ApiClient.api.listActuadores(dispositivoId)
