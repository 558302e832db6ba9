package art.abior.android.ui.pizarron

/**
 * What a drag on a selected shape does: move it, resize it or rotate it.
 */
internal enum class Handle { MOVE, RESIZE, ROTATE }
