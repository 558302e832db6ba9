package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient

/**
 * Returns the API call's result unchanged.
 */
internal suspend fun permisosDispositivoRequest(dispositivoId: String) = ApiClient.api.getDispositivo(dispositivoId)
