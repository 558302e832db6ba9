package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Agente del sistema ABIOR.
 */
data class AgenteDto(
    val id: String,
    val alias: String,

    @SerializedName("desc_breve")
    val descBreve: String? = "",

    val desc: String? = "",

    val responsable: String,

    @SerializedName("responsable_nombre")
    val responsableNombre: String? = null,

    @SerializedName("responsable_iniciales")
    val responsableIniciales: String? = null,

    /** Emprendimiento al que pertenece (puede ser null). */
    val emprendimiento: String? = null,

    val activo: Boolean = true,

    @SerializedName("created_at")
    val createdAt: String? = null
)
