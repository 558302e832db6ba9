/*
 * Request body that confirms a consumption's real quantity, with a handling mode that defaults to
 * block.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class ConfirmarConsumoBody(
    @SerializedName("cantidad_real")  val cantidadReal: Double,
    @SerializedName("on_insufficient") val onInsufficient: String = "block",
)
