package art.abior.android.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import art.abior.android.R

/**
 * Helper centralizado para el bitmap grande de las notifications.
 * Carga el logo de Abior una vez y lo cachea.
 *
 * Dibuja `R.mipmap.ic_launcher`. Si no está disponible, cae al drawable
 * `ic_launcher_foreground` sobre fondo oscuro.
 */
object NotificationIcons {

    @Volatile private var cached: Bitmap? = null

    /**
     * Devuelve el bitmap LargeIcon. null si no se puede dibujar.
     * @param sizeDp tamaño lógico en dp — por defecto 96dp (≈ 288px en
     *               xxhdpi); el resultado tiene al menos 96px.
     */
    fun abiorLogoLargeIcon(ctx: Context, sizeDp: Int = 96): Bitmap? {
        // Only the first call's size is used; later calls with a different sizeDp get the cached
        // bitmap.
        cached?.let { return it }
        val density = ctx.resources.displayMetrics.density
        // Example: 96dp at density 3.0 gives 288px; at density 0.75 it would give 72px, raised to
        // 96.
        val sizePx = (sizeDp * density).toInt().coerceAtLeast(96)

        // Camino 1: usar el mipmap vía ContextCompat.
        try {
            val drawable = ContextCompat.getDrawable(ctx, R.mipmap.ic_launcher)
            if (drawable != null) {
                val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                drawable.setBounds(0, 0, sizePx, sizePx)
                drawable.draw(canvas)
                cached = bmp
                return bmp
            }
        } catch (_: Throwable) { /* sigue al fallback */ }

        // Camino 2 (fallback): drawable foreground sobre fondo oscuro.
        try {
            val drawable = ContextCompat.getDrawable(ctx, R.drawable.ic_launcher_foreground)
            if (drawable != null) {
                val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                // Fondo oscuro
                canvas.drawColor(0xFF100E1B.toInt())
                drawable.setBounds(0, 0, sizePx, sizePx)
                drawable.draw(canvas)
                cached = bmp
                return bmp
            }
        } catch (_: Throwable) { /* sin icon visible */ }

        // A null is not cached, so later calls try to draw again.
        return null
    }
}
