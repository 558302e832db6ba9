/*
 * Keeps one reusable back-arrow icon lambda in an object, so every use shares the same instance
 * instead of building a new lambda.
 */
package art.abior.android.ui.note

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import art.abior.android.ui.theme.Abior

object ComposableSingletonsNotasListScreen {
    /**
     * Tinted with the theme's primary text color rather than a fixed hex value.
     */
    internal val backArrowIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Atras",
            tint = Abior.textPrimary,
        )
    }
}
