/*
 * Holds one poll option read from JSON, with its vote count, position and percentage.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class EncuestaOpcionDto(
    val id: String,
    val text: String,
    @SerializedName("votos_count") val votosCount: Int = 0,
    val position: Int = 0,
    val porcentaje: Int = 0
)
