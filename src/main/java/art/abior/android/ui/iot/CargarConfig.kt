/*
 * Loads one device's configuration into Compose state, storing the body on success or an "HTTP
 * <code>" message in error otherwise.
 */
package art.abior.android.ui.iot

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.IotConfigDto

internal suspend fun cargarConfig(
    dispositivoId: String,
    config: MutableState<IotConfigDto?>,
    error: MutableState<String>,
) {
    val r = ApiClient.api.getConfigDispositivo(dispositivoId)
    when {
        // A successful response without a body stores null here.
        r.isSuccessful -> config.value = r.body()
        else -> error.value = "HTTP ${r.code()}"
    }
}
