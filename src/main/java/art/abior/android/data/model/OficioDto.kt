package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

// ── Oficio ────────────────────────────────────────────────────────

data class OficioDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val emprendimiento: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
