package art.abior.android.data.local

/**
 * A nota kept locally while it is pending, with its retry count and the
 * last error seen.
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
)
