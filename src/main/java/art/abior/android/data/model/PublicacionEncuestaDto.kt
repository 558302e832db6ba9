/*
 * Holds a post's poll as read from JSON, with its options, vote total, closed flag and the
 * viewer's own vote as a list of strings.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Snake_case JSON keys map to camelCase properties through SerializedName, and properties without
 * it use their own names as keys.
 */
data class PublicacionEncuestaDto(
    val id: String,
    val pregunta: String,
    @SerializedName("allow_multiple") val allowMultiple: Boolean = false,
    @SerializedName("expires_at") val expiresAt: String? = null,
    val opciones: List<EncuestaOpcionDto> = emptyList(),
    @SerializedName("total_votos") val totalVotos: Int = 0,
    @SerializedName("mi_voto") val miVoto: List<String> = emptyList(),
    @SerializedName("esta_cerrada") val estaCerrada: Boolean = false,
)
