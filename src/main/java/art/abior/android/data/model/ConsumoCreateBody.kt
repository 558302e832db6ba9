/*
 * Request body for creating a consumption reservation. Only sku is required; every other field
 * defaults to null.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * cantidad_max and desc_breve use snake_case keys via SerializedName. Gson drops null fields
 * unless serializeNulls is enabled.
 */
data class ConsumoCreateBody(
    val alias: String?      = null,
    val sku: String,
    @SerializedName("cantidad_max")    val cantidadMax: Double? = null,
    val unidad: String?     = null,
    val tarea: String?      = null,
    val procedpaso: String? = null,
    val quehacer: String?   = null,
    val emprendimiento: String? = null,
    @SerializedName("desc_breve")    val descBreve: String?  = null,
)
