/*
 * A canvas's width and height, both defaulting to 1080, plus its ordered layers.
 */
package art.abior.android.ui.pizarron

data class CanvasState(
    val width: Int = 1080,
    val height: Int = 1080,
    val layers: List<CanvasItem> = emptyList()
)
