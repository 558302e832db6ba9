/*
 * Holds one test artefact record parsed by Gson, which maps the JSON keys desc_breve and
 * created_at onto camelCase properties.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class TestArtefaDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val activo: Boolean = true,
    val artefacto: String? = null,
    val emprendimiento: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
