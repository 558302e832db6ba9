/*
 * Carries one Gson-bound JSON record whose status defaults to sin_iniciar and whose assignment
 * details come as separate optional string fields.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each snake_case key, including the five asignado ones, is bound through SerializedName onto a
 * camelCase property.
 */
data class FaseDto(
    val id: String,
    val alias: String,
    val status: String? = "sin_iniciar",
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val plan: String? = null,
    val emprendimiento: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("asignado_a") val asignadoA: String? = null,
    @SerializedName("asignado_a_nombre") val asignadoANombre: String? = null,
    @SerializedName("asignado_por") val asignadoPor: String? = null,
    @SerializedName("asignado_por_nombre") val asignadoPorNombre: String? = null,
    @SerializedName("asignado_at") val asignadoAt: String? = null,
)
