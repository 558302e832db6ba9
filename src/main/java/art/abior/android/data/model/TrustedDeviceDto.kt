/*
 * Holds one trusted device as Gson reads it, mapping snake_case JSON keys onto camelCase
 * properties; every timestamp stays an unparsed string.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class TrustedDeviceDto(
    val id: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_name") val deviceName: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("expires_at") val expiresAt: String,
    @SerializedName("last_used_at") val lastUsedAt: String,
)
