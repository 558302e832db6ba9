/*
 * A function record decoded by Gson. Every field past id and alias is nullable, and propuesta and
 * media are the status and prioridad defaults when it is constructed from Kotlin.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class FuncionDto(
    val id: String,
    val alias: String,

    @SerializedName("desc_breve")
    val descBreve: String? = "",

    val desc: String? = "",
    val status: String? = "propuesta",
    val prioridad: String? = "media",

    @SerializedName("criterios_aceptacion")
    val criteriosAceptacion: String? = "",

    val emprendimiento: String? = null,

    @SerializedName("created_at")
    val createdAt: String? = null,
)
