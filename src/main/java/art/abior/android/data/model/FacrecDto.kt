/*
 * Carries one Gson-bound JSON record whose properties mirror FacexpDto field for field.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName binds the snake_case keys desc_breve and created_at onto camelCase properties.
 */
data class FacrecDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val montofinal: Double? = null,
    val folio: String? = null,
    val fecha: String? = null,
    val entidad: String? = null,
    val emprendimiento: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
