package art.abior.android.data.model

/**
 * Bucket diario de vistas: fecha y conteo.
 */
data class BlogAnaliticasViewBucket(
    val fecha: String = "",
    val count: Int = 0,
)
