/*
 * Supplies one reusable composable, a back arrow tinted with Abior.textPrimary, kept in a val so
 * every read returns the same lambda instance.
 */
package art.abior.android.ui.account

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import art.abior.android.ui.theme.Abior

/**
 * Back arrow icon used by `EditProfileScreen.kt`.
 */
internal object ComposableSingletonsEditProfileScreen {
    /**
     * Accessibility services read "Atras" aloud for this icon.
     */
    val backArrowIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atras", tint = Abior.textPrimary)
    }
}
