package art.abior.android.ui.security

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import art.abior.android.ui.theme.Abior

/**
 * Singleton composable lambdas of the security screen; holds the
 * back arrow icon.
 */
object ComposableSingletonsSecurityScreenKt {
    /**
     * The lambda has no parameters and captures nothing, so a single shared instance can be reused
     * on every recomposition instead of being allocated each time.
     */
    internal val backArrowIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Atras",
            tint = Abior.textPrimary,
        )
    }
}
