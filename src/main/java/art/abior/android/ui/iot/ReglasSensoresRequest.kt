package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient

/**
 * Private to this file; lists sensors for one device id, returning the API response unchanged.
 */
private suspend fun reglasSensoresRequest(dispositivoId: String) =
    ApiClient.api.listSensores(dispositivoId)
