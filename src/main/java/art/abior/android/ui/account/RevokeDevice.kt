/*
 * Revokes one trusted device off the main thread, then, on success, reloads the shared 2FA state
 * and shows a short toast.
 */
package art.abior.android.ui.account

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.TrustedDeviceDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Revokes the device, then reloads the 2FA status; failures are silently ignored.
internal suspend fun revokeDevice(
    context: Context,
    api: AbiorApi,
    device: TrustedDeviceDto,
    statusLoading: MutableState<Boolean>,
    enabled: MutableState<Boolean>,
    enabledAt: MutableState<String?>,
    devices: MutableState<List<TrustedDeviceDto>>
) {
    try {
        // Only the network call moves to IO; the refresh and toast run in the caller's context.
        val resp = withContext(Dispatchers.IO) { revokeDeviceCall(api, device) }
        // An unsuccessful response leaves the state untouched and shows nothing.
        if (resp.isSuccessful) {
            refreshStatus(statusLoading, api, enabled, enabledAt, devices)
            Toast.makeText(context, "Dispositivo revocado", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
    }
}
