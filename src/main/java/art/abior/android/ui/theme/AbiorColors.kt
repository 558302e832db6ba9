/*
 * Holds one theme's named app colors; Theme.kt builds a dark and a light instance and provides the
 * chosen one to composables.
 */
package art.abior.android.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * As a data class, palettes compare by value, color by color.
 */
data class AbiorColors(
    val bgPrimary: Color,
    val bgElevated: Color,
    val bgSurface: Color,
    val bgSurfaceHover: Color,
    val accentPrimary: Color,
    val accentSuccess: Color,
    val accentDanger: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textTertiary: Color,
    val textMuted: Color,
    val textPlaceholder: Color,
    val textLabel: Color,
    val textDisabled: Color,
    val textBody: Color,
    val navInactive: Color,
    val borderDefault: Color,
    val borderInput: Color,
    val borderSubtle: Color,
)
