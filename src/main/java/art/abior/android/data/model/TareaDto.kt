package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Represents a task as returned by the API
 */
data class TareaDto(
    val id: String,
    val alias: String,
    val status: String? = "sin_iniciar",
    val quehacer: String? = null,
    @SerializedName("quehacer_alias")
    val quehacerAlias: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    val emprendimiento: String? = null,
    // Generic relation support
    @SerializedName("content_type_str")
    val contentTypeStr: String? = null,
    @SerializedName("object_id")
    val objectId: String? = null,

    @SerializedName("asignado_a")
    val asignadoA: String? = null,
    @SerializedName("asignado_a_nombre")
    val asignadoANombre: String? = null,
    @SerializedName("asignado_por")
    val asignadoPor: String? = null, // ID del Usuario que asigna
    @SerializedName("asignado_por_nombre")
    val asignadoPorNombre: String? = null,
    @SerializedName("asignado_at")
    val asignadoAt: String? = null,
    @SerializedName("revisor")
    val revisor: String? = null, // ID del Revisor
    @SerializedName("revisor_nombre")
    val revisorNombre: String? = null,
    // Planned dates
    @SerializedName("fecha_inicio")
    val fechaInicio: String? = null,
    @SerializedName("fecha_fin")
    val fechaFin: String? = null,
    @SerializedName("fecha_limite")
    val fechaLimite: String? = null,
    val orden: Int? = null,
    @SerializedName("wait_minutos")
    val waitMinutos: Int? = null,
    @SerializedName("despues_de")
    val despuesDe: List<String>? = null,
    @SerializedName("despues_de_aliases")
    val despuesDeAliases: List<String>? = null,
    // Jerarquía
    @SerializedName("tarea_padre")
    val tareaPadre: String? = null,
    @SerializedName("padre_alias")
    val padreAlias: String? = null,
    @SerializedName("children_count")
    val childrenCount: Int? = 0,

    // Cost Estimates (Planning)
    @SerializedName("est_tiempo")
    val estTiempo: Double? = 0.0,
    @SerializedName("est_dinero")
    val estDinero: Double? = 0.0,
    @SerializedName("est_tokens")
    val estTokens: Double? = 0.0,
    // Constraints
    @SerializedName("limite_tiempo")
    val limiteTiempo: Double? = 0.0,

    // Link to Solicitud
    @SerializedName("solicitud_desar")
    val solicitudDesar: String? = null,
    @SerializedName("solicitud_desar_alias")
    val solicitudDesarAlias: String? = null
)
