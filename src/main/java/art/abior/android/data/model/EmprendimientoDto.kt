/*
 * Holds an emprendimiento record that Gson reads, with its assignment fields mapped from
 * snake_case keys.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * The five assignment fields are nullable and default to null.
 */
data class EmprendimientoDto(
    val id: String,
    val alias: String,
    @SerializedName("asignado_a") val asignadoA: String? = null,
    @SerializedName("asignado_a_nombre") val asignadoANombre: String? = null,
    @SerializedName("asignado_por") val asignadoPor: String? = null,
    @SerializedName("asignado_por_nombre") val asignadoPorNombre: String? = null,
    @SerializedName("asignado_at") val asignadoAt: String? = null
)
