package art.abior.android.data.model

/**
 * Cuerpo de la petición para aplicar una propuesta: los slots a persistir y,
 * opcionalmente, el emprendimiento.
 */
data class AplicarPropuestaRequest(
    val slots: List<AplicarPropuestaSlotRequest>,
    val emprendimiento: String? = null,
)
