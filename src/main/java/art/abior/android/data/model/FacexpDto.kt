/*
 * Carries one JSON record bound by Gson, where only id and alias are declared non-null.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Same fields as FacrecDto.
 */
data class FacexpDto(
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
