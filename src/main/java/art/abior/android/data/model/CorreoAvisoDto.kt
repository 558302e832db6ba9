package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * One email sent for an aviso (desar/correos-avisos/).
 */
data class CorreoAvisoDto(
    val id: String,
    val aviso: String? = null,
    val destinatario: String? = null,
    val asunto: String? = null,
    val cuerpo: String? = null,
    val enviado: Boolean = false,
    @SerializedName("enviado_en") val enviadoEn: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
