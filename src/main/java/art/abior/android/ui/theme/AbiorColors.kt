package art.abior.android.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Theme palette read through LocalAbiorColors; field names are shared by the dark and light
 * instances, so adding one means filling it in both.
 */
data class AbiorColors(
    val BgPrimary: Color,
    val BgElevated: Color,
    val BgSurface: Color,
    val BgSurfaceHover: Color,
    val AccentPrimary: Color,
    val AccentSuccess: Color,
    val AccentDanger: Color,
    val TextPrimary: Color,
    val TextSecondary: Color,
    val TextTertiary: Color,
    val TextMuted: Color,
    val TextPlaceholder: Color,
    val TextLabel: Color,
    val TextDisabled: Color,
    val TextBody: Color,
    val NavInactive: Color,
    val BorderDefault: Color,
    val BorderInput: Color,
    val BorderSubtle: Color,
)
