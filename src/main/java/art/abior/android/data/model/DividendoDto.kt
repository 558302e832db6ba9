package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

// ── Dividendos ──────────────────────────────────────────────────

data class DividendoDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    @SerializedName("desc") val desc: String? = "",
    val monto: Double? = null,
    val socio: String? = null,
    val fecha: String? = null,
    val folio: String? = null,
    val entidad: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
