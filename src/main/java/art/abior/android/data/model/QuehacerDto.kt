/*
 * Holds one quehacer record as Gson reads it from JSON. @SerializedName maps the snake_case keys
 * to camelCase properties, and the project arrives as its own small nested object. Only id and
 * alias are required constructor arguments. Every other field is nullable, and artefacto, arver
 * and estacion arrive as lists of strings.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Assignment, reviewer and request fields come in pairs: an identifier and a readable name or
 * alias, such as asignadoA with asignadoANombre. Each half is read from its own JSON key.
 */
data class QuehacerDto(
    val id: String,
    val alias: String,
    val contenido: String? = "",
    val desc: String? = "",
    @SerializedName("desc_breve") val descBreve: String? = "",
    val status: String? = "sin_iniciar",
    @SerializedName("fecha_ejecucion") val fechaEjecucion: String? = null,
    @SerializedName("fecha_limite") val fechaLimite: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("created_by") val createdBy: String? = null,
    val emprendimiento: String? = null,
    val plan: String? = null,
    val artefacto: List<String>? = null,
    val arver: List<String>? = null,
    val estacion: List<String>? = null,
    @SerializedName("asignado_a") val asignadoA: String? = null,
    @SerializedName("asignado_a_nombre") val asignadoANombre: String? = null,
    @SerializedName("asignado_por") val asignadoPor: String? = null,
    @SerializedName("asignado_por_nombre") val asignadoPorNombre: String? = null,
    @SerializedName("asignado_at") val asignadoAt: String? = null,
    @SerializedName("revisor") val revisor: String? = null,
    @SerializedName("revisor_nombre") val revisorNombre: String? = null,
    @SerializedName("solicitud_desar") val solicitudDesar: String? = null,
    @SerializedName("solicitud_desar_alias") val solicitudDesarAlias: String? = null,
    val project: QuehacerProject? = null
)

/** The project a quehacer belongs to, as the kanban card's subtitle shows it. */
data class QuehacerProject(val name: String = "")
