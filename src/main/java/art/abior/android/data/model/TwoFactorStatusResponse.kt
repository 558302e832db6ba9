/*
 * Status reply giving whether two-factor is on, when it was enabled, and trusted devices, each
 * parsed as TrustedDeviceDto.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class TwoFactorStatusResponse(
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("enabled_at") val enabledAt: String? = null,
    @SerializedName("trusted_devices") val trustedDevices: List<TrustedDeviceDto> = emptyList(),
)
