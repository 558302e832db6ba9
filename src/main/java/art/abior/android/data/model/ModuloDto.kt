/*
 * Holds one modulo record for Gson JSON mapping; only id and alias are required, and the other
 * fields have defaults.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys desc_breve and created_at map to descBreve and createdAt.
 */
data class ModuloDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val imagen: String? = null,
    val status: String? = "propuesta",
    val prioridad: String? = "media",
    val orden: Int = 0,
    val emprendimiento: String? = null,
    val artefacto: String? = null,
    val obsoleto: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null
)
