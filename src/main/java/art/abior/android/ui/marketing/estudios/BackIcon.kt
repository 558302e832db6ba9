/*
 * Draws the auto-mirrored back arrow in the theme's primary text colour, so it flips for
 * right-to-left layouts, for the study screen's back button.
 */
package art.abior.android.ui.marketing.estudios

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import art.abior.android.ui.theme.Abior

/** Back-arrow icon for the top bar's back button. */
@Composable
internal fun BackIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Atras", tint = Abior.textPrimary)
}
