package art.abior.android.ui.qr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.util.EnumMap

/** Returns a square [Bitmap] encoding [text] at [sizePx] pixels. */
fun generateQrBitmap(
    text: String,
    sizePx: Int = 1024,
    foreground: Int = Color.BLACK,
    background: Int = Color.WHITE,
    /** Optional centre logo. Drawn inside a circle filled with
     *  [background] so the QR keeps a clean quiet zone around it.
     *  Pass a `@DrawableRes`. */
    context: Context? = null,
    logoResId: Int? = null,
): Bitmap {
    // Use error correction M for plain QR and H when we need to
    // tolerate a centre logo blocking part of the modules.
    val ecc = if (context != null && logoResId != null)
        // Level H recovers roughly 30% of damaged codewords, enough to survive the centre logo
        // covering modules; M recovers about 15% and keeps the symbol smaller.
        ErrorCorrectionLevel.H
    else ErrorCorrectionLevel.M

    // MARGIN counts modules, not pixels, so the quiet zone scales with the module size chosen by
    // the writer.
    val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply {
        put(EncodeHintType.CHARACTER_SET, "UTF-8")
        put(EncodeHintType.ERROR_CORRECTION, ecc)
        // Margin around the symbol — 1 module.
        put(EncodeHintType.MARGIN, 1)
    }
    // The writer scales the symbol to fill sizePx, so the matrix is already at output resolution
    // and each cell maps to one pixel.
    val matrix = MultiFormatWriter().encode(
        text,
        BarcodeFormat.QR_CODE,
        sizePx,
        sizePx,
        hints,
    )
    val w = matrix.width
    val h = matrix.height
    val pixels = IntArray(w * h)
    for (y in 0 until h) {
        val offset = y * w
        for (x in 0 until w) {
            // matrix.get takes (x, y), column first, matching the row-major offset used for
            // setPixels.
            pixels[offset + x] = if (matrix.get(x, y)) foreground else background
        }
    }
    return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
        setPixels(pixels, 0, w, 0, 0, w, h)
    }.let { base ->
        if (context == null || logoResId == null) base
        else overlayLogo(base, context, logoResId, background)
    }
}

private fun overlayLogo(
    qr: Bitmap,
    context: Context,
    @DrawableRes logoResId: Int,
    background: Int,
): Bitmap {
    // Logo de ~22% del lado total, recortado a circulo y rodeado por
    // un circulo del color de fondo (radio 16% del lado) para que el
    // escaner mantenga el quiet zone alrededor del logo.
    val w = qr.width
    val cxD = (w / 2f)
    val cyD = (w / 2f)
    // The frame radius of 0.16·w exceeds the logo radius of 0.11·w; at w = 1024 that is about 164
    // px against 112 px, leaving a background ring around the logo.
    val frameRadius = w * 0.16f   // circulo de fondo (frame)
    val logoSize = (w * 0.22f).toInt()
    // When the drawable cannot be resolved, the unmodified QR is returned, still encoded at level
    // H.
    val drawable: Drawable = ContextCompat.getDrawable(context, logoResId) ?: return qr
    // The logo is rasterised at twice its drawn size so downscaling with bitmap filtering stays
    // sharp.
    val srcBmp = drawable.toBitmap(
        width = logoSize * 2,
        height = logoSize * 2,
    )

    // The copy is mutable, so the Canvas never draws onto the caller's base bitmap.
    val out = qr.copy(Bitmap.Config.ARGB_8888, true)
    val canvas = Canvas(out)

    // Fondo detras del logo (no tapar el QR debajo con un
    // circulo gigante — radio chico, alcanza apenas para el logo +
    // un margen).
    val whitePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = background }
    canvas.drawCircle(cxD, cyD, frameRadius, whitePaint)

    // Recorta el logo a circulo (clipPath) y dibujarlo centrado.
    canvas.save()
    val clip = Path().apply {
        addCircle(cxD, cyD, logoSize / 2f, Path.Direction.CW)
    }
    canvas.clipPath(clip)
    val logoPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        isDither = true
    }
    val left = cxD - logoSize / 2f
    val top = cyD - logoSize / 2f
    canvas.drawBitmap(
        srcBmp,
        null,
        RectF(left, top, left + logoSize, top + logoSize),
        logoPaint,
    )
    // Restoring drops the circular clip so it does not leak past this draw.
    canvas.restore()
    return out
}
