/*
 * Edits a drawing held as one CanvasState, whose layers are strokes and shapes in canvas units.
 * Every edit copies the state with a new layer list, and the Canvas redraws the layers in order,
 * with later ones on top. Touch positions are scaled from view pixels to canvas units before
 * hit-testing or editing, and back to pixels for the handle dots. The mode chip decides whether a
 * drag starts a stroke or acts on the selected shape through the handle found at drag start.
 * Saving renders the state and passes it along with its PNG bytes.
 */
package art.abior.android.ui.pizarron

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * getValue throws for a kind with no entry, so every ShapeKind needs a label here.
 */
private val SHAPE_LABELS = mapOf(
    ShapeKind.RECT to "Rectángulo", ShapeKind.CIRCLE to "Círculo", ShapeKind.TRIANGLE to "Triángulo", ShapeKind.LINE to "Línea",
)

/** Where a handle of [s] sits on the canvas: the resize corner, or the rotate knob above the shape. */
private fun handlePoint(s: ShapeItem, handle: Handle): Offset {
    // Offsets in the shape's own frame: the resize handle sits at (w/2, h/2), and the rotate knob
    // 60 units above the centre of the top edge.
    val (lx, ly) = if (handle == Handle.RESIZE) s.w / 2f to s.h / 2f else 0f to -s.h / 2f - 60f
    val rad = Math.toRadians(s.rotation.toDouble())
    // Rotates the offset by the shape's angle and adds the centre. For example, cx 500, cy 400, w
    // 300, h 200 puts resize at (650, 500) unrotated and at (400, 550) at 90°.
    return Offset(s.cx + lx * cos(rad).toFloat() - ly * sin(rad).toFloat(), s.cy + lx * sin(rad).toFloat() + ly * cos(rad).toFloat())
}

/**
 * The pizarrón: strokes drawn by hand in [EditorMode.DRAW], shapes added from the chips and moved,
 * resized or rotated by their [Handle]s in [EditorMode.SELECT]. Saving hands back the canvas and its
 * PNG; [initial] is the drawing being edited, if any.
 */
@Composable
fun PizarronEditorScreen(initial: CanvasState?, onCancel: () -> Unit, onSave: (CanvasState, ByteArray) -> Unit) {
    // initial is read only on the first composition; later changes to it are ignored.
    val state = remember { mutableStateOf(initial ?: CanvasState()) }
    val mode = remember { mutableStateOf(EditorMode.DRAW) }
    val selectedId = remember { mutableStateOf<String?>(null) }
    val dragHandle = remember { mutableStateOf<Handle?>(null) }
    // Only ShapeItems count as selected, so a selected stroke id yields null.
    fun selected() = state.value.layers.firstOrNull { it.id == selectedId.value } as? ShapeItem
    // Swaps in the layer with the same id, keeping its place in the draw order.
    fun replace(item: CanvasItem) {
        state.value = state.value.copy(layers = state.value.layers.map { if (it.id == item.id) item else it })
    }
    val accent = Abior.accentPrimary
    // lastOrNull picks the topmost shape, since later layers are drawn over earlier ones.
    fun shapeAt(p: Offset) = state.value.layers.filterIsInstance<ShapeItem>().lastOrNull { it.containsPoint(p.x, p.y) }

    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onCancel, content = PizarronEditorScreenSingletons.closeIcon)
            Text("Pizarrón", Modifier.weight(1f), color = Abior.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // Clears every layer and the selection together.
            IconButton(onClick = { state.value = state.value.copy(layers = emptyList()); selectedId.value = null },
                content = PizarronEditorScreenSingletons.deleteSweepIcon)
            // Renders the current state to a bitmap at the moment of saving.
            IconButton(onClick = { onSave(state.value, renderToBitmap(state.value).toPngBytes()) },
                content = PizarronEditorScreenSingletons.checkIcon)
        }
        Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(selected = mode.value == EditorMode.DRAW, onClick = { mode.value = EditorMode.DRAW }, label = { Text("Dibujar") })
            FilterChip(selected = mode.value == EditorMode.SELECT, onClick = { mode.value = EditorMode.SELECT }, label = { Text("Seleccionar") })
            // A new shape is 300 by 200 at the canvas centre, shifted right 40 units per layer
            // count mod 5, so repeated adds don't stack exactly. For example, 7 layers gives +80.
            // The new shape is selected and the mode switches to SELECT.
            ShapeKind.entries.forEach { kind ->
                FilterChip(selected = false, label = { Text(SHAPE_LABELS.getValue(kind)) }, onClick = {
                    val s = state.value
                    val shape = ShapeItem(color = 0xFF000000L, strokeWidth = 6f, kind = kind,
                        cx = s.width / 2f + 40f * (s.layers.size % 5), cy = s.height / 2f, w = 300f, h = 200f)
                    state.value = s.copy(layers = s.layers + shape)
                    selectedId.value = shape.id
                    mode.value = EditorMode.SELECT
                })
            }
        }
        // The aspect ratio matches the canvas, so one factor scales both axes.
        Canvas(
            Modifier.fillMaxWidth().aspectRatio(state.value.width.toFloat() / state.value.height).background(Color.White)
                .pointerInput(Unit) {
                    // pointerInput(Unit) never restarts, but the handlers read state.value at
                    // event time, so they always see current edits. Scaling example: a canvas
                    // width of 1080 in a 540 px view turns a tap at (100, 50) into (200, 100).
                    detectTapGestures { o ->
                        val p = o * (state.value.width / size.width.toFloat())
                        // In SELECT, tapping empty space clears the selection; taps in DRAW do
                        // nothing.
                        if (mode.value == EditorMode.SELECT) selectedId.value = shapeAt(p)?.id
                    }
                }
                .pointerInput(Unit) {
                    // Drag start positions are scaled to canvas units the same way taps are.
                    detectDragGestures(onDragStart = { o ->
                        val p = o * (state.value.width / size.width.toFloat())
                        if (mode.value == EditorMode.DRAW) {
                            // A stroke starts with a single point; onDrag appends to the last
                            // layer while that layer is a Stroke.
                            val stroke = Stroke(color = 0xFF000000L, strokeWidth = 6f, points = listOf(p.x to p.y))
                            state.value = state.value.copy(layers = state.value.layers + stroke)
                            // The stroke's id becomes the selection, which selected() ignores, so
                            // no shape stays selected while drawing.
                            selectedId.value = stroke.id
                            dragHandle.value = null
                        } else {
                            val s = selected()
                            // Handles of the current selection take priority over the shape under
                            // the finger, with resize tested before rotate, within 48 canvas
                            // units. Otherwise the shape under the finger is selected and moved.
                            // On empty canvas the handle stays null, so the drag does nothing.
                            dragHandle.value = listOf(Handle.RESIZE, Handle.ROTATE)
                                .firstOrNull { s != null && (handlePoint(s, it) - p).getDistance() < 48f }
                                ?: shapeAt(p)?.let { selectedId.value = it.id; Handle.MOVE }
                        }
                    }, onDrag = { change, d ->
                        val k = state.value.width / size.width.toFloat()
                        val p = change.position * k
                        if (mode.value == EditorMode.DRAW) {
                            (state.value.layers.lastOrNull() as? Stroke)?.let { replace(it.copy(points = it.points + (p.x to p.y))) }
                        } else selected()?.let { s ->
                            when (dragHandle.value) {
                                // Move applies the drag delta, scaled to canvas units.
                                Handle.MOVE -> replace(s.copy(cx = s.cx + d.x * k, cy = s.cy + d.y * k))
                                // Resize keeps the centre fixed: each size is twice the finger's
                                // distance from the centre along the canvas axes, with a minimum
                                // of 20. For example, a finger 80 units right gives w 160, while 5
                                // units gives 20.
                                Handle.RESIZE -> replace(s.copy(w = (2f * abs(p.x - s.cx)).coerceAtLeast(20f),
                                    h = (2f * abs(p.y - s.cy)).coerceAtLeast(20f)))
                                // atan2 gives the finger's angle from the centre; adding 90 makes
                                // straight above read as 0°, where the rotate knob sits. For
                                // example, dx 0 and dy -100 give -90 + 90 = 0.
                                Handle.ROTATE -> replace(s.copy(rotation =
                                    Math.toDegrees(atan2((p.y - s.cy).toDouble(), (p.x - s.cx).toDouble())).toFloat() + 90f))
                                null -> Unit
                            }
                        }
                    })
                },
        ) {
            // The inverse of the touch scale: converts canvas units to view pixels.
            val k = size.width / state.value.width
            // The native canvas is scaled inside save and restore, so drawStroke and drawShape
            // work in canvas units and the scale does not carry past this block.
            drawIntoCanvas { c ->
                c.nativeCanvas.save()
                c.nativeCanvas.scale(k, k)
                state.value.layers.forEach { item ->
                    when (item) {
                        is Stroke -> drawStroke(c.nativeCanvas, item)
                        is ShapeItem -> drawShape(c.nativeCanvas, item)
                    }
                }
                c.nativeCanvas.restore()
            }
            // Handle dots are drawn after restore, in view pixels: each position is multiplied by
            // k, with a fixed 10 dp radius.
            if (mode.value == EditorMode.SELECT) selected()?.let { s ->
                listOf(Handle.RESIZE, Handle.ROTATE).forEach { drawCircle(accent, 10.dp.toPx(), handlePoint(s, it) * k) }
            }
        }
    }
}
