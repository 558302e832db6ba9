/*
 * Carries one artifact record read from JSON through Gson, including who it is assigned to and by
 * whom.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id and alias are required. The assignment fields come in pairs, each base value with its
 * _nombre counterpart, and these pairs and componentes are all nullable.
 */
data class ArtefactoDto(
    val id: String,
    val alias: String,
    val emprendimiento: String? = null,
    val componentes: List<String>? = null,
    @SerializedName("asignado_a") val asignadoA: String? = null,
    @SerializedName("asignado_a_nombre") val asignadoANombre: String? = null,
    @SerializedName("asignado_por") val asignadoPor: String? = null,
    @SerializedName("asignado_por_nombre") val asignadoPorNombre: String? = null,
    @SerializedName("asignado_at") val asignadoAt: String? = null
)
