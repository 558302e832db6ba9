/*
 * Sensor record as Gson reads it from JSON.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only rango_min and rango_max map from snake_case keys; code, unit, both range bounds and ref are
 * optional.
 */
data class SensorDto(
    val id: String,
    val name: String,
    val code: String? = null,
    val dispositivo: String,
    val unit: String? = null,

    @SerializedName("rango_min") val rangoMin: Double? = null,
    @SerializedName("rango_max") val rangoMax: Double? = null,
    val ref: String? = null
)
