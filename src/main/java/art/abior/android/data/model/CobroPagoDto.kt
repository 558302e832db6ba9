/*
 * Holds one money record with an amount, a type and optional recurrence and date fields, read from
 * JSON with Gson, which uses the SerializedName annotations to map snake_case keys to the
 * camelCase properties.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id, alias, tipo and monto lack Kotlin defaults; every other property, recurrence fields
 * included, declares a default, with cada starting at 1 and activo at true.
 */
data class CobroPagoDto(
    val id:            String,
    val alias:         String,
    val tipo:          String,
    val monto:         Double,
    @SerializedName("es_recurrente") val esRecurrente: Boolean = false,
    val frecuencia:    String? = null,
    val cada:          Int?    = 1,
    val fecha:         String? = null,
    @SerializedName("fecha_inicio")   val fechaInicio: String? = null,
    @SerializedName("fecha_fin")      val fechaFin: String? = null,
    @SerializedName("dia_1")          val dia1: Int? = null,
    @SerializedName("dia_2")          val dia2: Int? = null,
    val monedero:      String? = null,
    val emprendimiento: String? = null,
    val activo:        Boolean = true,
    @SerializedName("created_at")  val createdAt: String? = null
)
