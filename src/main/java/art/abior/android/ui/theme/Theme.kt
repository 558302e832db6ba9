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

private val DarkAbiorColors = AbiorColors(
    BgPrimary = Color(0xFF100E1B),
    BgElevated = Color(0xFF1A1828),
    BgSurface = Color(0xFF2A2838),
    BgSurfaceHover = Color(0xFF3A3848),
    AccentPrimary = Color(0xFF00BCD4),
    AccentSuccess = Color(0xFF4CAF50),
    AccentDanger = Color(0xFFE53935),
    TextPrimary = Color(0xFFFFFFFF),
    TextSecondary = Color(0xFFCCCCCC),
    TextTertiary = Color(0xFFAAAAAA),
    TextMuted = Color(0xFF999999),
    TextPlaceholder = Color(0xFF666666),
    TextLabel = Color(0xFF4A6A6F),
    TextDisabled = Color(0xFF4A5568),
    TextBody = Color(0xFF8A8A9A),
    NavInactive = Color(0xFF4A4860),
    BorderDefault = Color(0xFF2A2838),
    BorderInput = Color(0xFF3A3848),
    BorderSubtle = Color(0x0AFFFFFF), // rgba(255,255,255,0.04)
)

/**
 * Each light color mirrors the dark entry of the same name; both palettes must set every field.
 */
private val LightAbiorColors = AbiorColors(
    BgPrimary = Color(0xFFF5F5F5),
    BgElevated = Color(0xFFFFFFFF),
    BgSurface = Color(0xFFEEEEEE),
    BgSurfaceHover = Color(0xFFE0E0E0),
    AccentPrimary = Color(0xFF00ACC1),
    AccentSuccess = Color(0xFF43A047),
    AccentDanger = Color(0xFFE53935),
    TextPrimary = Color(0xFF1A1A2E),
    TextSecondary = Color(0xFF4A4A5A),
    TextTertiary = Color(0xFF6A6A7A),
    TextMuted = Color(0xFF9A9AAA),
    TextPlaceholder = Color(0xFFBBBBCC),
    TextLabel = Color(0xFF5A7A7F),
    TextDisabled = Color(0xFFB0B0C0),
    TextBody = Color(0xFF5A5A6A),
    NavInactive = Color(0xFFB0B0C0),
    BorderDefault = Color(0xFFE0E0E0),
    BorderInput = Color(0xFFD0D0D8),
    BorderSubtle = Color(0x0A000000), // rgba(0,0,0,0.04)
)

/**
 * The default applies only where no AbiorTheme is above in the tree, so such previews and
 * composables render with the dark palette. A static local recomposes the whole subtree when its
 * value changes, which suits a value that only flips with dark mode.
 */
internal val LocalAbiorColors: ProvidableCompositionLocal<AbiorColors> = staticCompositionLocalOf { DarkAbiorColors }

/**
 * Material colors are derived from the palette so Material components match custom ones; onPrimary
 * uses the background color for contrast on the accent.
 */
private val DarkColorScheme = darkColorScheme(
    primary = DarkAbiorColors.AccentPrimary,
    onPrimary = DarkAbiorColors.BgPrimary,
    secondary = Color(0xFF6C63FF),
    background = DarkAbiorColors.BgPrimary,
    onBackground = DarkAbiorColors.TextPrimary,
    surface = DarkAbiorColors.BgElevated,
    onSurface = DarkAbiorColors.TextPrimary,
    surfaceVariant = DarkAbiorColors.BgSurface,
    onSurfaceVariant = DarkAbiorColors.TextBody,
    error = DarkAbiorColors.AccentDanger,
)

private val LightColorScheme = lightColorScheme(
    primary = LightAbiorColors.AccentPrimary,
    onPrimary = Color.White,
    secondary = Color(0xFF6C63FF),
    background = LightAbiorColors.BgPrimary,
    onBackground = LightAbiorColors.TextPrimary,
    surface = LightAbiorColors.BgElevated,
    onSurface = LightAbiorColors.TextPrimary,
    surfaceVariant = LightAbiorColors.BgSurface,
    onSurfaceVariant = LightAbiorColors.TextBody,
    error = LightAbiorColors.AccentDanger,
)

@Composable
fun AbiorTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // The palette and the Material scheme must be picked from the same flag; mixing them would
    // pair dark Abior colors with light Material defaults.
    val abiorColors = if (darkTheme) DarkAbiorColors else LightAbiorColors
    val colorScheme: ColorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    // The provider wraps MaterialTheme so content sees both the palette and the matching Material
    // scheme.
    CompositionLocalProvider(LocalAbiorColors provides abiorColors) {
        MaterialTheme(
            colorScheme = colorScheme,
            content = content,
        )
    }
}
