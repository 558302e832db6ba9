package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Slot a persistir al aplicar una propuesta.
 */
data class AplicarPropuestaSlotRequest(
    @SerializedName("tarea_id")
    val tareaId: String,

    @SerializedName("fecha_inicio")
    val fechaInicio: String,

    @SerializedName("fecha_fin")
    val fechaFin: String,
)
