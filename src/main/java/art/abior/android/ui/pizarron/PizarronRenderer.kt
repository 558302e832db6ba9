/*
 * Paints a CanvasState into a new ARGB bitmap, drawing layers in list order so later ones cover
 * earlier ones, and encodes bitmaps as PNG. containsPoint undoes drawShape's rotation to hit-test
 * a point against a shape's box.
 */
package art.abior.android.ui.pizarron

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

import java.io.ByteArrayOutputStream
import kotlin.math.cos
import kotlin.math.sin

fun renderToBitmap(state: CanvasState, background: Int = Color.WHITE): Bitmap {
    val bmp = Bitmap.createBitmap(state.width, state.height, Bitmap.Config.ARGB_8888)
    val c = Canvas(bmp)
    c.drawColor(background)
    state.layers.forEach { item ->
        when (item) {
            is Stroke -> drawStroke(c, item)
            is ShapeItem -> drawShape(c, item)
        }
    }
    return bmp
}

fun Bitmap.toPngBytes(): ByteArray {
    val baos = ByteArrayOutputStream()
    // PNG is lossless, so the quality argument of 100 has no effect.
    compress(Bitmap.CompressFormat.PNG, 100, baos)
    return baos.toByteArray()
}

internal fun drawStroke(c: Canvas, s: Stroke) {
    // A stroke with fewer than two points draws nothing.
    if (s.points.size < 2) return
    val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = s.color.toInt()
        strokeWidth = s.strokeWidth
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    val path = Path().apply {
        val first = s.points.first(); moveTo(first.first, first.second)
        for (i in 1 until s.points.size) lineTo(s.points[i].first, s.points[i].second)
    }
    c.drawPath(path, p)
}

internal fun drawShape(c: Canvas, s: ShapeItem) {
    val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = s.color.toInt()
        strokeWidth = s.strokeWidth
        style = if (s.filled) Paint.Style.FILL else Paint.Style.STROKE
    }
    c.save()
    // Rotation is in degrees about the shape's centre, and the restore below keeps it from
    // carrying over to later items.
    c.rotate(s.rotation, s.cx, s.cy)
    val l = s.cx - s.w / 2f
    val t = s.cy - s.h / 2f
    val r = s.cx + s.w / 2f
    val b = s.cy + s.h / 2f
    when (s.kind) {
        ShapeKind.RECT -> c.drawRect(l, t, r, b, p)
        ShapeKind.CIRCLE -> c.drawOval(l, t, r, b, p)
        ShapeKind.TRIANGLE -> {
            val path = Path().apply {
                // The apex sits at the top centre and the base runs along the bottom edge.
                moveTo(s.cx, t); lineTo(r, b); lineTo(l, b); close()
            }
            c.drawPath(path, p)
        }
        ShapeKind.LINE -> {
            p.style = Paint.Style.STROKE
            p.strokeCap = Paint.Cap.ROUND
            // The line runs horizontally through cy across width w, and h does not affect how it
            // is drawn.
            c.drawLine(l, s.cy, r, s.cy, p)
        }
    }
    c.restore()
}

fun ShapeItem.containsPoint(x: Float, y: Float): Boolean {
    // Inverse-rotate the point into the unrotated frame and check bounding box.
    val rad = -Math.toRadians(rotation.toDouble())
    val dx = x - cx; val dy = y - cy
    val cosA = cos(rad).toFloat()
    val sinA = sin(rad).toFloat()
    val rx = dx * cosA - dy * sinA
    val ry = dx * sinA + dy * cosA
    return rx >= -w / 2 && rx <= w / 2 && ry >= -h / 2 && ry <= h / 2
}
