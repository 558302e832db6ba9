package art.abior.android.ui.pizarron

/**
 * File-private, so no code outside this file can switch modes.
 */
private enum class EditorMode { DRAW, SELECT }
