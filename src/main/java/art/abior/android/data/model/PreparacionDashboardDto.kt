/*
 * Carries a dashboard response read through Gson, whose SerializedName annotations map snake_case
 * JSON keys onto camelCase properties; it nests the range, pending-task and per-gafete types.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only rango lacks a default; every other field starts at 0.0, "ok", an empty list or null, and
 * hora_calculo is the one nullable field.
 */
data class PreparacionDashboardDto(
    val rango: PreparacionRangoDto,
    @SerializedName("capacidad_h_periodo") val capacidadHPeriodo: Double = 0.0,
    @SerializedName("capacidad_h_promedio_dia_laboral") val capacidadHPromedioDiaLaboral: Double = 0.0,
    @SerializedName("eventos_h_periodo") val eventosHPeriodo: Double = 0.0,
    @SerializedName("capacidad_disponible_h") val capacidadDisponibleH: Double = 0.0,
    @SerializedName("demanda_total_h") val demandaTotalH: Double = 0.0,
    @SerializedName("deficit_h") val deficitH: Double = 0.0,
    @SerializedName("horas_por_dia_necesarias") val horasPorDiaNecesarias: Double = 0.0,
    @SerializedName("alerta_global") val alertaGlobal: String = "ok",
    @SerializedName("tareas_pendientes") val tareasPendientes: List<PreparacionTareaPendienteDto> = emptyList(),
    val advertencias: List<String> = emptyList(),
    @SerializedName("por_gafete") val porGafete: List<PreparacionPorGafeteDto> = emptyList(),
    @SerializedName("hora_calculo") val horaCalculo: String? = null
)
