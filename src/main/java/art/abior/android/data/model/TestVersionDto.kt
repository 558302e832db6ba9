/*
 * Holds one test version record parsed by Gson, which maps snake_case keys such as version_name,
 * build_number and test_artefa onto camelCase properties.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Defaults such as status "sin_iniciar" apply when code calls this constructor; Gson may build it
 * without running them.
 */
data class TestVersionDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    @SerializedName("version_name") val versionName: String? = null,
    @SerializedName("build_number") val buildNumber: Int? = null,
    val resultado: String? = "",
    val activo: Boolean = true,
    val funcional: Boolean = false,
    val status: String? = "sin_iniciar",
    @SerializedName("test_artefa") val testArtefa: String? = null,
    val arver: String? = null,
    val emprendimiento: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
