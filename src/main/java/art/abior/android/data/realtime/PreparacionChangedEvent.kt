package art.abior.android.data.realtime

/**
 * Un item de preparación cambió; `motivo` indica la causa.
 */
data class PreparacionChangedEvent(
    val motivo: String,
    val gafeteId: String?,
    val emprendimientoId: String?,
)
