/*
 * Holds one pending task from a preparation payload as Gson maps it, turning snake_case JSON keys
 * into camelCase properties. It carries time estimates and limits, current and proposed date
 * ranges, unscheduled pending hours, an alert status, a skip reason and the task's slots.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * The defaults, such as 0.0 for the hours and an empty slot list, apply only when this constructor
 * runs. Dates stay as unparsed strings. Alerta defaults to "ok" but is nullable, so callers must
 * handle null.
 */
data class PreparacionTareaPendienteDto(
    val id: String,
    val alias: String,
    @SerializedName("asignado_a") val asignadoA: String? = null,
    @SerializedName("quehacer_id") val quehacerId: String? = null,
    @SerializedName("quehacer_alias") val quehacerAlias: String? = null,
    @SerializedName("est_tiempo") val estTiempo: Double = 0.0,
    @SerializedName("limite_tiempo") val limiteTiempo: Double = 0.0,
    @SerializedName("fecha_limite") val fechaLimite: String? = null,
    @SerializedName("fecha_inicio_actual") val fechaInicioActual: String? = null,
    @SerializedName("fecha_fin_actual") val fechaFinActual: String? = null,
    @SerializedName("propuesta_fecha_inicio") val propuestaFechaInicio: String? = null,
    @SerializedName("propuesta_fecha_fin") val propuestaFechaFin: String? = null,
    @SerializedName("horas_pendientes_no_agendadas") val horasPendientesNoAgendadas: Double = 0.0,
    val alerta: String? = "ok",
    @SerializedName("omitida_motivo") val omitidaMotivo: String? = null,
    val slots: List<PreparacionSlotDto> = emptyList()
)
