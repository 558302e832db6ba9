/*
 * Carries one Gson-bound JSON record; activo is a non-nullable Boolean whose Kotlin default is
 * true.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class FallaDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val activo: Boolean = true,
    @SerializedName("created_at") val createdAt: String? = null,
)
