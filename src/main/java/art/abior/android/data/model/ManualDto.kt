/*
 * Describes a manual record, with Gson mapping snake_case JSON keys such as desc_breve and
 * created_at.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * When the constructor omits them, activo is true and the description fields default to empty
 * strings or markdown.
 */
data class ManualDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    @SerializedName("desc_formato") val descFormato: String? = "markdown",
    val activo: Boolean = true,
    val artefacto: String? = null,
    val emprendimiento: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
