/*
 * Holds a device's setup read from JSON; snake_case keys map through SerializedName, and mqtt
 * stays an untyped map.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class IotConfigDto(
    val dispositivo: String,
    @SerializedName("driver_key") val driverKey: String,
    val mqtt: Map<String, Any?>? = null,
    @SerializedName("rest_examples") val restExamples: Map<String, String>? = null,
    @SerializedName("firmware_snippet") val firmwareSnippet: String? = null,
)
