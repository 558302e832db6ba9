/*
 * Holds a single back-arrow icon lambda for a list screen, tinted with Abior.textPrimary. Unlike
 * the detail-screen holders, it has no menu icon.
 */
package art.abior.android.ui.tasks

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import art.abior.android.ui.theme.Abior

object ComposableSingletonsQuehaceresListScreenKt {

    val backArrowIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atras", tint = Abior.textPrimary) }
}
