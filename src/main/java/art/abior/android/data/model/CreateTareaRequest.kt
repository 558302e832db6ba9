/*
 * Carries the fields for creating a tarea. Only alias is required, and every other field defaults
 * to null. Four fields are mapped to snake_case JSON keys through SerializedName.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * fechaLimite is held as a plain String, so this type enforces no date format.
 */
data class CreateTareaRequest(
    val alias: String,
    val quehacer: String? = null,
    val status: String? = null,
    val emprendimiento: String? = null,
    val desc: String? = null,
    val prompt: String? = null,
    @SerializedName("fecha_limite") val fechaLimite: String? = null,
    @SerializedName("asignado_a") val asignadoA: String? = null,
    /** Objeto relacionado: referencia a su modelo. */
    @SerializedName("content_type_model") val contentTypeModel: String? = null,
    /** Id del objeto relacionado. */
    @SerializedName("object_id") val objectId: String? = null,
)
