/*
 * Holds one plan record as parsed from JSON, with Gson mapping snake_case keys onto camelCase
 * properties through SerializedName. Only id and alias are required; every other field is nullable
 * or defaults to an empty string, "sin_iniciar", null or 0.0. These defaults apply when the object
 * is built from Kotlin code.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Several references travel with a display companion: asignadoA with asignadoANombre, revisor with
 * revisorNombre, planPadre with planPadreAlias, and solicitudDesar with solicitudDesarAlias. The
 * cost fields are non-null Doubles, so they read 0.0 when no value is supplied from Kotlin.
 */
data class PlanDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val status: String? = "sin_iniciar",
    val emprendimiento: String? = null,
    val fechajecu: String? = null,
    val artefacto: List<String>? = null,
    val arver: List<String>? = null,
    val estacion: String? = null,
    @SerializedName("user_admin") val userAdmin: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("asignado_a") val asignadoA: String? = null,
    @SerializedName("asignado_a_nombre") val asignadoANombre: String? = null,
    @SerializedName("asignado_por") val asignadoPor: String? = null,
    @SerializedName("asignado_por_nombre") val asignadoPorNombre: String? = null,
    @SerializedName("asignado_at") val asignadoAt: String? = null,
    @SerializedName("revisor") val revisor: String? = null,
    @SerializedName("revisor_nombre") val revisorNombre: String? = null,
    val presupuesto: Double = 0.0,
    @SerializedName("plan_padre") val planPadre: String? = null,
    @SerializedName("plan_padre_alias") val planPadreAlias: String? = null,
    @SerializedName("costo_propio") val costoPropio: Double = 0.0,
    @SerializedName("costo_ejecutado_total") val costoEjecutadoTotal: Double = 0.0,
    @SerializedName("presupuesto_total") val presupuestoTotal: Double = 0.0,
    @SerializedName("solicitud_desar") val solicitudDesar: String? = null,
    @SerializedName("solicitud_desar_alias") val solicitudDesarAlias: String? = null,
)
