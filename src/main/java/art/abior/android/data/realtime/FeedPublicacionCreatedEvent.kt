package art.abior.android.data.realtime

/**
 * Se creó una publicación nueva del feed. Trae solo lo mínimo (id, emprendimiento,
 * artículo), no el post completo.
 */
data class FeedPublicacionCreatedEvent(
    val publicacionId: String,
    val emprendimientoId: String?,
    val articuloId: String?,
)
