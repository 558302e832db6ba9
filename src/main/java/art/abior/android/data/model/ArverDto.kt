/*
 * Holds one JSON record giving its version both as a string and as mayor, menor and parche
 * numbers, alongside release, component and assignment fields.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id and alias are required; status defaults to "sin_iniciar" yet may be null.
 */
data class ArverDto(
    val id: String,
    val alias: String,
    val artefacto: String? = null,
    val version: String? = null,
    val mayor: Int? = null,
    val menor: Int? = null,
    val parche: Int? = null,
    val release: ArverReleaseInfo? = null,
    val componentes: List<String>? = null,
    val status: String? = "sin_iniciar",
    @SerializedName("asignado_a") val asignadoA: String? = null,
    @SerializedName("asignado_a_nombre") val asignadoANombre: String? = null,
    @SerializedName("asignado_por") val asignadoPor: String? = null,
    @SerializedName("asignado_por_nombre") val asignadoPorNombre: String? = null,
    @SerializedName("asignado_at") val asignadoAt: String? = null,
)
