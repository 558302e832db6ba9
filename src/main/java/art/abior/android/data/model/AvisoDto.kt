package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

// ============================================================
// Avisos
// ============================================================

data class AvisoDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val tipo: String? = "info",
    val color: String? = "azul",
    val activo: Boolean = true,
    val archivado: Boolean = false,
    @SerializedName("fecha_inicio") val fechaInicio: String? = null,
    @SerializedName("fecha_fin") val fechaFin: String? = null,
    @SerializedName("content_type") val contentType: Int? = null,
    @SerializedName("object_id") val objectId: String? = null,
    val emprendimiento: String? = null,
    val targets: List<AvisoTargetDto>? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
