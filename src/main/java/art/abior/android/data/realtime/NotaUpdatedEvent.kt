package art.abior.android.data.realtime

/**
 * Una nota cambió.
 */
data class NotaUpdatedEvent(
    val id: String,
    val alias: String,
    val updated: String,
    val originSessionId: String,
)
