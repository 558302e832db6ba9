/*
 * Holds one sensor reading: the sensor identifier, its numeric value lec, and lecFecha.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class LecturaDto(
    val id: String,
    val sensor: String,
    val lec: Double,
    @SerializedName("lec_fecha") val lecFecha: String,
)
