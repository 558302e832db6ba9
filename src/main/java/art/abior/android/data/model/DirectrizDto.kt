/*
 * Gson data holder for a directive record, shaped like DiagnosticoDto but carrying desc instead of
 * falla.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class DirectrizDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val activo: Boolean = true,
    @SerializedName("created_at") val createdAt: String? = null,
)
