/*
 * Holds one component record, with Gson's SerializedName annotations mapping its snake_case JSON
 * keys to camelCase properties.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id and alias have no defaults, so Kotlin callers must pass them. Status and prioridad
 * otherwise start as propuesta and media.
 */
data class ComponenteDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve")  val descBreve: String? = "",
    val desc: String? = "",
    val imagen: String? = null,
    val status: String? = "propuesta",
    val prioridad: String? = "media",
    val orden: Int = 0,
    val emprendimiento: String? = null,
    @SerializedName("artefacto_padre") val artefactoPadre: String? = null,
    @SerializedName("artefacto_ref")  val artefactoRef: String? = null,
    val modulo: String? = null,
    val obsoleto: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null,
)
