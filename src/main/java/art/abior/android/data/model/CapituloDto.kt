package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Chapter of a manual (artefa/capitulos/); its sheets are listed by HojaArtefaDto.capitulo.
 */
data class CapituloDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val manual: String? = null,
    val orden: Int = 0,
    val publico: Boolean? = null,
    val emprendimiento: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
