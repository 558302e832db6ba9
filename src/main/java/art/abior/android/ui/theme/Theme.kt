/*
 * Defines a dark and a light palette of app colors and derives a Material 3 color scheme from
 * each. AbiorTheme picks one pair from the darkTheme flag. It publishes the palette through
 * LocalAbiorColors and the scheme through MaterialTheme, so content can read either.
 */
package art.abior.android.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Used when darkTheme is true, and also the default of LocalAbiorColors; borderDefault and
 * borderInput reuse the bgSurface and bgSurfaceHover values.
 */
private val DarkAbiorColors = AbiorColors(
    bgPrimary = Color(0xFF100E1B),
    bgElevated = Color(0xFF1A1828),
    bgSurface = Color(0xFF2A2838),
    bgSurfaceHover = Color(0xFF3A3848),
    accentPrimary = Color(0xFF00BCD4),
    accentSuccess = Color(0xFF4CAF50),
    accentDanger = Color(0xFFE53935),
    textPrimary = Color(0xFFFFFFFF),
    textSecondary = Color(0xFFCCCCCC),
    textTertiary = Color(0xFFAAAAAA),
    textMuted = Color(0xFF999999),
    textPlaceholder = Color(0xFF666666),
    textLabel = Color(0xFF4A6A6F),
    textDisabled = Color(0xFF4A5568),
    textBody = Color(0xFF8A8A9A),
    navInactive = Color(0xFF4A4860),
    borderDefault = Color(0xFF2A2838),
    borderInput = Color(0xFF3A3848),
    borderSubtle = Color(0x0AFFFFFF), // rgba(255,255,255,0.04)
)

/**
 * Light counterpart; accentDanger keeps the dark palette's value, and navInactive matches
 * textDisabled.
 */
private val LightAbiorColors = AbiorColors(
    bgPrimary = Color(0xFFF5F5F5),
    bgElevated = Color(0xFFFFFFFF),
    bgSurface = Color(0xFFEEEEEE),
    bgSurfaceHover = Color(0xFFE0E0E0),
    accentPrimary = Color(0xFF00ACC1),
    accentSuccess = Color(0xFF43A047),
    accentDanger = Color(0xFFE53935),
    textPrimary = Color(0xFF1A1A2E),
    textSecondary = Color(0xFF4A4A5A),
    textTertiary = Color(0xFF6A6A7A),
    textMuted = Color(0xFF9A9AAA),
    textPlaceholder = Color(0xFFBBBBCC),
    textLabel = Color(0xFF5A7A7F),
    textDisabled = Color(0xFFB0B0C0),
    textBody = Color(0xFF5A5A6A),
    navInactive = Color(0xFFB0B0C0),
    borderDefault = Color(0xFFE0E0E0),
    borderInput = Color(0xFFD0D0D8),
    borderSubtle = Color(0x0A000000), // rgba(0,0,0,0.04)
)

/**
 * Composables reading this outside AbiorTheme get the dark palette instead of failing. Being
 * static, it does not track readers, so a new provided value recomposes the whole subtree; that
 * happens only when darkTheme changes.
 */
internal val LocalAbiorColors: ProvidableCompositionLocal<AbiorColors> = staticCompositionLocalOf { DarkAbiorColors }

/**
 * Roles not named here keep the library's dark defaults; secondary is a fixed value with no
 * palette entry.
 */
private val DarkColorScheme = darkColorScheme(
    primary = DarkAbiorColors.accentPrimary,
    onPrimary = DarkAbiorColors.bgPrimary,
    secondary = Color(0xFF6C63FF),
    background = DarkAbiorColors.bgPrimary,
    onBackground = DarkAbiorColors.textPrimary,
    surface = DarkAbiorColors.bgElevated,
    onSurface = DarkAbiorColors.textPrimary,
    surfaceVariant = DarkAbiorColors.bgSurface,
    onSurfaceVariant = DarkAbiorColors.textBody,
    error = DarkAbiorColors.accentDanger,
)

/**
 * Same mapping for light mode, except onPrimary is plain white instead of the background color.
 */
private val LightColorScheme = lightColorScheme(
    primary = LightAbiorColors.accentPrimary,
    onPrimary = Color.White,
    secondary = Color(0xFF6C63FF),
    background = LightAbiorColors.bgPrimary,
    onBackground = LightAbiorColors.textPrimary,
    surface = LightAbiorColors.bgElevated,
    onSurface = LightAbiorColors.textPrimary,
    surfaceVariant = LightAbiorColors.bgSurface,
    onSurfaceVariant = LightAbiorColors.textBody,
    error = LightAbiorColors.accentDanger,
)

@Composable
fun AbiorTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Both selections key off the same flag, so the custom palette and the Material scheme never
    // disagree.
    val abiorColors = if (darkTheme) DarkAbiorColors else LightAbiorColors
    val colorScheme: ColorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    // Providing the palette around MaterialTheme lets content read both LocalAbiorColors and
    // MaterialTheme.colorScheme.
    CompositionLocalProvider(LocalAbiorColors provides abiorColors) {
        MaterialTheme(
            colorScheme = colorScheme,
            content = content,
        )
    }
}
