/*
 * Decodes one calendar day event. The ref_id key fills refId, and fuente defaults to "cobropago".
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class CalDayEventDto(
    val alias: String,
    val tipo: String,
    val monto: Double,
    val fuente: String? = "cobropago",
    @SerializedName("ref_id") val refId: String? = null,
)
