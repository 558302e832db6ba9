/*
 * Pairs nombre with codigoIso, which Gson maps to the JSON key codigo_iso.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class ContextPais(
    @SerializedName("codigo_iso") val codigoIso: String,
    val nombre: String,
)
