package art.abior.android.ui.pizarron

/**
 * File-private; only this file can use these handle kinds.
 */
private enum class Handle { MOVE, RESIZE, ROTATE }
