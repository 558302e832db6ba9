/*
 * SKU record as Gson reads it from JSON; desc_breve and stock_actual map from snake_case keys.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id and alias are required.
 */
data class SkuDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = null,

    @SerializedName("stock_actual") val stockActual: Double? = null,

    val emprendimiento: String? = null
)
