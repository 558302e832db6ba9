package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient

/**
 * Lists sensors for one device id, returning the API response unchanged.
 */
internal suspend fun reglasSensoresRequest(dispositivoId: String) =
    ApiClient.api.listSensores(dispositivoId)
