package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Proceso tal como llega del servidor en JSON.
 */
data class ProcesoDto(
    val id:            String,
    val alias:         String,
    @SerializedName("desc_breve")
    val descBreve:     String? = "",
    val desc:          String? = "",
    val prompt:        String? = "",
    val contexto:      String? = "",
    val status:        String? = "sin_iniciar",
    val emprendimiento: String? = null,
    @SerializedName("created_at")
    val createdAt:     String? = null
)
