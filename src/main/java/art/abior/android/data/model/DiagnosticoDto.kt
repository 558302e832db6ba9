/*
 * Gson data holder for a diagnosis record, with snake_case JSON keys mapped through
 * SerializedName.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class DiagnosticoDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val falla: String? = null,
    val activo: Boolean = true,
    @SerializedName("created_at") val createdAt: String? = null,
)
