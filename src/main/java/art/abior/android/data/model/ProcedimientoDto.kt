package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/** Matches procedimientos schema (desc_breve, contexto, created_at) */
data class ProcedimientoDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val prompt: String? = "",
    val contexto: String? = "",
    val contenido: String? = "",
    val status: String? = "sin_iniciar",
    val proceso: String? = null,
    val emprendimiento: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
