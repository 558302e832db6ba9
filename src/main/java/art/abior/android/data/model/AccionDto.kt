/*
 * Gson model for one record: id and alias are required, all other fields are nullable, and
 * SerializedName maps snake_case JSON keys onto camelCase properties.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * With no no-arg constructor, Gson builds instances without running this constructor, so missing
 * keys stay null even where "" is declared.
 */
data class AccionDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val entidad: String? = null,
    val serie: String? = null,
    val tipo: String? = null,
    @SerializedName("valor_nominal") val valorNominal: Double? = null,
    @SerializedName("valor_mercado_actual") val valorMercadoActual: Double? = null,
    @SerializedName("num_emitidas_total") val numEmitidasTotal: Int? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
