package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient

/**
 * Lists actuators for one device id, returning the API response unchanged.
 */
internal suspend fun reglasActuadoresRequest(dispositivoId: String) =
    ApiClient.api.listActuadores(dispositivoId)
