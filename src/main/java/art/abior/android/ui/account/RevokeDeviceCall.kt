/*
 * Sends a revoke request for the device's id and returns the raw, bodiless response.
 */
package art.abior.android.ui.account

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.TrustedDeviceDto
import retrofit2.Response

internal suspend fun revokeDeviceCall(api: AbiorApi, device: TrustedDeviceDto): Response<Unit> =
    api.revokeTrustedDevice(device.id)
