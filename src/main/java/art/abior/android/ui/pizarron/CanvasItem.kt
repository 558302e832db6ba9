/*
 * Common base for whiteboard layers: each has an id, color and stroke width.
 */
package art.abior.android.ui.pizarron

sealed class CanvasItem {
    abstract val id: String
    abstract val color: Long
    abstract val strokeWidth: Float
}
