package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

// ── Puesto ────────────────────────────────────────────────────────

data class PuestoDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val oficio: String? = null,
    val emprendimiento: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
