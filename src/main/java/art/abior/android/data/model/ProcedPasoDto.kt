package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/** Matches procedimientos_pasos schema */
data class ProcedPasoDto(
    val id: String,
    val alias: String,
    val status: String? = "sin_iniciar",
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val prompt: String? = "",
    val contexto: String? = "",
    val log: String? = "",
    val emprendimiento: String? = null,
    @SerializedName("content_type") val contentType: Int? = null,
    @SerializedName("object_id") val objectId: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("asignado_a") val asignadoA: String? = null,
    @SerializedName("asignado_a_nombre") val asignadoANombre: String? = null,
    @SerializedName("asignado_por") val asignadoPor: String? = null,
    @SerializedName("asignado_por_nombre") val asignadoPorNombre: String? = null,
    @SerializedName("asignado_at") val asignadoAt: String? = null,
    @SerializedName("revisor") val revisor: String? = null,
    @SerializedName("revisor_nombre") val revisorNombre: String? = null
)
