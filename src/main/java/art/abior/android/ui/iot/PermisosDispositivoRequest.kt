package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient

/**
 * Private to this file, so only code in this file can call it; returns the API call's result
 * unchanged.
 */
private suspend fun permisosDispositivoRequest(dispositivoId: String) = ApiClient.api.getDispositivo(dispositivoId)
