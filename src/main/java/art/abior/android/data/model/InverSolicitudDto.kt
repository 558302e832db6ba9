package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

// ── Solicitud de inversión ────────────────────────────────────────────────────

data class InverSolicitudDto(
    val id: String,
    val alias: String,
    val motivo: String? = "",
    val monto: Double? = null,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val entidad: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
