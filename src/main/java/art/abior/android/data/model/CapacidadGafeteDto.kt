package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Weekly working hours of one gafete (desar/capacidades-gafete/). The kit fields are the
 * pixmondo assembly capacity the preparation tab shows next to the hours.
 */
data class CapacidadGafeteDto(
    val id: String,
    val gafete: String? = null,
    val emprendimiento: String? = null,
    @SerializedName("horas_lunes") val horasLunes: Double = 0.0,
    @SerializedName("horas_martes") val horasMartes: Double = 0.0,
    @SerializedName("horas_miercoles") val horasMiercoles: Double = 0.0,
    @SerializedName("horas_jueves") val horasJueves: Double = 0.0,
    @SerializedName("horas_viernes") val horasViernes: Double = 0.0,
    @SerializedName("horas_sabado") val horasSabado: Double = 0.0,
    @SerializedName("horas_domingo") val horasDomingo: Double = 0.0,
    @SerializedName("horas_total_semana") val horasTotalSemana: Double? = null,
    @SerializedName("hora_inicio_dia") val horaInicioDia: String? = null,
    @SerializedName("tiene_kit") val tieneKit: Boolean = false,
    @SerializedName("capacidad_pixmondo") val capacidadPixmondo: Int = 0,
    @SerializedName("para_ensamblar") val paraEnsamblar: Int = 0,
    @SerializedName("capacidad_limitada") val capacidadLimitada: Boolean = false,
    @SerializedName("estado_texto") val estadoTexto: String = "",
)
