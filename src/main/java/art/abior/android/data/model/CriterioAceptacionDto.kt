package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * DTO de un criterio de aceptación de un gafete.
 */
data class CriterioAceptacionDto(
    val id: String,
    val alias: String,
    val desc: String? = null,
    val cumplido: Boolean = false,
    @SerializedName("cumplido_por")
    val cumplidoPor: String? = null,
    @SerializedName("cumplido_at")
    val cumplidoAt: String? = null,
    val obligatorio: Boolean = true,
    val orden: Int = 0,
)
