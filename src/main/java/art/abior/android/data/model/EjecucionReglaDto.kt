package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

// ── Logs ────────────────────────────────────────────────────────

data class EjecucionReglaDto(
    val id: String,
    val timestamp: String,
    val regla: String,
    @SerializedName("lectura_disparadora") val lecturaDisparadora: String? = null,
    @SerializedName("valor_evaluado") val valorEvaluado: Double? = null,
    val estado: String,
    @SerializedName("error_mensaje") val errorMensaje: String? = null,
    @SerializedName("log_comando") val logComando: String? = null
)
