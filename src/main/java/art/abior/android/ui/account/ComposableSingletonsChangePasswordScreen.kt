/*
 * Holds prebuilt composable lambdas for the change-password screen: a back arrow and a 20 dp lock
 * icon, both tinted from the Abior theme. Each is a val set once when the object is first used, so
 * every read returns the same lambda instance. The lock icon passes a null description, so
 * accessibility services skip it as decorative.
 */
package art.abior.android.ui.account

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import art.abior.android.ui.theme.Abior

/**
 * Back arrow icon used by `ChangePasswordScreen.kt`.
 */
internal object ComposableSingletonsChangePasswordScreen {
    /**
     * The "Atras" description is what screen readers announce for this control.
     */
    val backArrowIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atras", tint = Abior.textPrimary)
    }

    /**
     * Small lock icon tinted with the primary accent colour.
     */
    val lockIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Lock, null, modifier = Modifier.size(20.dp), tint = Abior.accentPrimary)
    }
}
