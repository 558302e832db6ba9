/*
 * One option with id and alias, optionally tied to an entity through entidad_id.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class InversionesEmprendimientoOpcionDto(
    val id: String,
    val alias: String,
    @SerializedName("entidad_id") val entidadId: String? = null,
)
