package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

// ----------------------------
// Regla (motor de avisos)
// ----------------------------

/**
 * Regla del motor de avisos.
 *
 * El campo `comandoPayload` viaja como `Map<String, Any?>` porque su forma
 * depende del actuador indicado en `actuadorObjetivo`.
 */
data class ReglaDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = null,
    val desc: String? = null,
    val emprendimiento: String,
    val activa: Boolean = true,
    val sensor: String,
    val operador: String,
    @SerializedName("umbral_min") val umbralMin: Double? = null,
    @SerializedName("umbral_max") val umbralMax: Double? = null,
    @SerializedName("ventana_minutos") val ventanaMinutos: Int = 1,
    @SerializedName("actuador_objetivo") val actuadorObjetivo: String,
    @SerializedName("comando_payload") val comandoPayload: Map<String, Any?>? = null,
    @SerializedName("cooldown_segundos") val cooldownSegundos: Int = 60,
    @SerializedName("histeresis_pct") val histeresisPct: Double = 0.0,
    @SerializedName("crear_quehacer_al_disparar") val crearQuehacerAlDisparar: Boolean = false,
    @SerializedName("quehacer_template_alias") val quehacerTemplateAlias: String? = null,
    @SerializedName("quehacer_template_desc") val quehacerTemplateDesc: String? = null,
    @SerializedName("quehacer_asignar_a") val quehacerAsignarA: String? = null,
    @SerializedName("last_evaluated_at") val lastEvaluatedAt: String? = null,
    @SerializedName("last_triggered_at") val lastTriggeredAt: String? = null,
    @SerializedName("total_disparos") val totalDisparos: Int = 0,
    @SerializedName("asignado_a") val asignadoA: String? = null,
    @SerializedName("asignado_a_nombre") val asignadoANombre: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
