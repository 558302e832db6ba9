package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

// ── Modelos de 3D ───────────────────────────────────────────────────────────

/** Body de la petición para clonar un modelo. */
data class ClonarModeloBody(
    @SerializedName("emprendimiento_destino") val emprendimientoDestino: String,
    val alias: String? = null
)
