package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Shareholder of an entidad (inversiones/socios/).
 */
data class SocioDto(
    val id: String,
    val alias: String,
    val entidad: String? = null,
    @SerializedName("entidad_alias") val entidadAlias: String? = null,
    val user: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
