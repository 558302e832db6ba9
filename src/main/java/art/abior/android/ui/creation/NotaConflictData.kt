package art.abior.android.ui.creation

/**
 * Holds local and server versions of a nota for the conflict dialog.
 */
data class NotaConflictData(
    val local: NotaSnapshot,
    val server: NotaSnapshot,
    val serverContenidoHtml: String,      // HTML cargado del servidor
    val serverFormatState: FormatState    // estado de formato del snapshot servidor
)
