package art.abior.android.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Cómo usar: Abior.BgPrimary, Abior.TextSecondary, etc dentro de composables.
 * Siempre lee los colores actuales de LocalAbiorColors.
 */
object Abior {

    // Fondos
    val BgPrimary: Color
        @Composable get() = LocalAbiorColors.current.bgPrimary
    /**
     * These properties can only be read inside a composable, not from plain lambdas such as
     * onClick.
     */
    val BgElevated: Color
        @Composable get() = LocalAbiorColors.current.bgElevated
    val BgSurface: Color
        @Composable get() = LocalAbiorColors.current.bgSurface
    val BgSurfaceHover: Color
        @Composable get() = LocalAbiorColors.current.bgSurfaceHover

    // Acentos
    val AccentPrimary: Color
        /**
         * When no palette has been provided above the caller, these return whatever default
         * LocalAbiorColors was created with.
         */
        @Composable get() = LocalAbiorColors.current.accentPrimary
    val AccentSuccess: Color
        @Composable get() = LocalAbiorColors.current.accentSuccess
    val AccentDanger: Color
        @Composable get() = LocalAbiorColors.current.accentDanger

    // Textos
    val TextPrimary: Color
        @Composable get() = LocalAbiorColors.current.textPrimary
    val TextSecondary: Color
        @Composable get() = LocalAbiorColors.current.textSecondary
    val TextTertiary: Color
        @Composable get() = LocalAbiorColors.current.textTertiary
    val TextMuted: Color
        @Composable get() = LocalAbiorColors.current.textMuted
    val TextPlaceholder: Color
        @Composable get() = LocalAbiorColors.current.textPlaceholder
    val TextLabel: Color
        @Composable get() = LocalAbiorColors.current.textLabel
    val TextDisabled: Color
        @Composable get() = LocalAbiorColors.current.textDisabled
    val TextBody: Color
        @Composable get() = LocalAbiorColors.current.textBody

    // Navegación
    val NavInactive: Color
        /**
         * A new token needs a matching field in the palette type that LocalAbiorColors holds.
         */
        @Composable get() = LocalAbiorColors.current.navInactive

    // Bordes
    val BorderDefault: Color
        @Composable get() = LocalAbiorColors.current.borderDefault
    val BorderInput: Color
        @Composable get() = LocalAbiorColors.current.borderInput
    val BorderSubtle: Color
        @Composable get() = LocalAbiorColors.current.borderSubtle
}
