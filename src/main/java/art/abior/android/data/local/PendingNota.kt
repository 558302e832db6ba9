package art.abior.android.data.local

/**
 * A nota kept locally while it is pending, with its retry count, the
 * last error seen and, once its nota exists on the backend, that nota's id.
 */
data class PendingNota(
    val localId: String,
    val alias: String,
    val contenido: String,
    val createdAtIso: String,
    val dibujoMetadataJson: String? = null,
    val dibujoFileName: String? = null,
    val retryCount: Int = 0,
    val lastError: String? = null,
    val notaId: String? = null,
)
