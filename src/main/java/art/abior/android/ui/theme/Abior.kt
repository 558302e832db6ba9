/*
 * Gives composables short names for the theme's palette colors. Each getter is @Composable, so it
 * can only be read during composition, and it returns the field of the same name from whichever
 * palette the nearest provider of LocalAbiorColors supplies there. Nothing is stored in the
 * object, so a swapped palette reaches readers on their next recomposition.
 */
package art.abior.android.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Cómo usar: Abior.bgPrimary, Abior.textSecondary, etc dentro de composables.
 * Siempre lee los colores actuales de LocalAbiorColors.
 */
object Abior {

    // Fondos
    val bgPrimary: Color
        /**
         * A plain stored val could not work here, since reading a composition local's current
         * value needs a composable context.
         */
        @Composable get() = LocalAbiorColors.current.bgPrimary
    val bgElevated: Color
        @Composable get() = LocalAbiorColors.current.bgElevated
    val bgSurface: Color
        @Composable get() = LocalAbiorColors.current.bgSurface
    val bgSurfaceHover: Color
        @Composable get() = LocalAbiorColors.current.bgSurfaceHover

    // Acentos
    val accentPrimary: Color
        @Composable get() = LocalAbiorColors.current.accentPrimary
    val accentSuccess: Color
        @Composable get() = LocalAbiorColors.current.accentSuccess
    val accentDanger: Color
        @Composable get() = LocalAbiorColors.current.accentDanger

    // Textos
    val textPrimary: Color
        @Composable get() = LocalAbiorColors.current.textPrimary
    val textSecondary: Color
        @Composable get() = LocalAbiorColors.current.textSecondary
    val textTertiary: Color
        @Composable get() = LocalAbiorColors.current.textTertiary
    val textMuted: Color
        @Composable get() = LocalAbiorColors.current.textMuted
    val textPlaceholder: Color
        @Composable get() = LocalAbiorColors.current.textPlaceholder
    val textLabel: Color
        @Composable get() = LocalAbiorColors.current.textLabel
    val textDisabled: Color
        @Composable get() = LocalAbiorColors.current.textDisabled
    val textBody: Color
        @Composable get() = LocalAbiorColors.current.textBody

    // Navegación
    val navInactive: Color
        @Composable get() = LocalAbiorColors.current.navInactive

    // Bordes
    val borderDefault: Color
        @Composable get() = LocalAbiorColors.current.borderDefault
    val borderInput: Color
        @Composable get() = LocalAbiorColors.current.borderInput
    /**
     * A new color needs a matching field on the palette type held by LocalAbiorColors, because
     * every getter forwards one field by name.
     */
    val borderSubtle: Color
        @Composable get() = LocalAbiorColors.current.borderSubtle
}
