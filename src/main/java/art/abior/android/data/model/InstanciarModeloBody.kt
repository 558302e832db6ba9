/*
 * A Gson payload that requires alias and emprendimiento; the other four fields are optional, and
 * descBreve and apiUrl are written as snake_case keys.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class InstanciarModeloBody(
    val alias: String,
    val emprendimiento: String,
    val responsable: String? = null,
    @SerializedName("desc_breve") val descBreve: String? = null,
    val ref: String? = null,
    @SerializedName("api_url") val apiUrl: String? = null,
)
