/*
 * Holds one event read from JSON. Start and end dates are kept as plain strings, and
 * SerializedName maps snake_case keys such as fecha_inicio.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id lacks a default, and only responsable and the two emprendimiento fields are nullable.
 */
data class EventoDto(
    val id: String,
    val alias: String = "",
    @SerializedName("desc_breve") val descBreve: String = "",
    val desc: String = "",
    @SerializedName("fecha_inicio") val fechaInicio: String = "",
    @SerializedName("fecha_fin") val fechaFin: String = "",
    val lugar: String = "",
    @SerializedName("asistentes_externos") val asistentesExternos: String = "",
    val responsable: String? = null,
    val emprendimiento: String? = null,
    @SerializedName("emprendimiento_alias") val emprendimientoAlias: String? = null,
    @SerializedName("recordatorios_count") val recordatoriosCount: Int = 0
)
