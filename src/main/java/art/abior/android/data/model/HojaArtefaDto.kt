/*
 * Carries one record deserialized with Gson, mapping snake_case JSON keys onto camelCase
 * properties.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id and alias are required; other fields are nullable or defaulted, and content format
 * defaults to markdown.
 */
data class HojaArtefaDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val contenido: String? = "",
    @SerializedName("contenido_formato") val contenidoFormato: String? = "markdown",
    val capitulo: String? = null,
    val orden: Int = 0,
    val activo: Boolean = true,
    val emprendimiento: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
