/*
 * A shape centred at (cx, cy), sized w by h and rotated in degrees about its centre; id defaults
 * to a random UUID.
 */
package art.abior.android.ui.pizarron

import java.util.UUID

data class ShapeItem(
    override val id: String = UUID.randomUUID().toString(),
    override val color: Long,
    override val strokeWidth: Float,
    val kind: ShapeKind,
    val cx: Float,
    val cy: Float,
    val w: Float,
    val h: Float,
    val rotation: Float = 0f,
    val filled: Boolean = false,
) : CanvasItem()
