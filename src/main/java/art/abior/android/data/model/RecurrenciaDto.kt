/*
 * Holds one recurrence rule from JSON, with snake_case keys mapped to camelCase properties by
 * SerializedName.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class RecurrenciaDto(
    val id: String,
    val frecuencia: String,
    val cada: Int = 1,
    @SerializedName("fecha_inicio") val fechaInicio: String? = null,
    @SerializedName("fecha_fin") val fechaFin: String? = null,
    val activo: Boolean = true,
    @SerializedName("proxima_ejecucion") val proximaEjecucion: String? = null,
    @SerializedName("content_type_str") val contentTypeStr: String? = null,
    @SerializedName("objeto_alias") val objetoAlias: String? = null,
)
