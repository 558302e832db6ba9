package art.abior.android.ui.pizarron

/**
 * The editor's two modes: drawing strokes, and selecting shapes to move, resize or rotate.
 */
internal enum class EditorMode { DRAW, SELECT }
