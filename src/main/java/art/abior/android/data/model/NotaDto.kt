/*
 * Holds one record with an id, alias and text content. Its creation and modification times are
 * kept as raw strings, and the encrypted flag is stored as text. It also carries a PNG-named
 * string and free-form metadata left as an untyped Gson JsonElement.
 */
package art.abior.android.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Every field except id, alias and contenido is nullable. The encrypted field defaults to the
 * string "0" rather than a Boolean, so checks must compare strings.
 */
data class NotaDto(
    val id: String,
    val alias: String,
    val contenido: String,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("created_by") val createdBy: String?,
    val updated: String?,
    @SerializedName("date_modified") val dateModified: String?,
    val emprendimiento: String?,
    val encrypted: String? = "0",
    @SerializedName("dibujo_png") val dibujoPng: String? = null,
    @SerializedName("dibujo_metadata") val dibujoMetadata: JsonElement? = null
)
