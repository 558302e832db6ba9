/*
 * A freehand polyline of (x, y) points whose id defaults to a random UUID.
 */
package art.abior.android.ui.pizarron

import java.util.UUID

data class Stroke(
    override val id: String = UUID.randomUUID().toString(),
    override val color: Long,
    override val strokeWidth: Float,
    val points: List<Pair<Float, Float>>,
) : CanvasItem()
