/*
 * Holds one contribution record as Gson reads it from JSON, with the snake_case keys mapped to
 * camelCase properties through @SerializedName.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id lacks a default, so it is the one value every record must carry. Every other property is
 * nullable and may be left out, and descripcion starts as an empty string rather than null.
 */
data class AportacionDto(
    val id: String,
    val descripcion: String? = "",
    val monto: Double? = null,
    val entidad: String? = null,
    val emprendimiento: String? = null,
    val socio: String? = null,
    val ronda: String? = null,
    val ref: String? = null,
    val folio: String? = null,
    val fecha: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("socio_alias") val socioAlias: String? = null,
    @SerializedName("ronda_alias") val rondaAlias: String? = null,
    @SerializedName("entidad_alias") val entidadAlias: String? = null,
    @SerializedName("emprendimiento_alias") val emprendimientoAlias: String? = null,
    @SerializedName("acciones_emitidas") val accionesEmitidas: Boolean? = null,
)
