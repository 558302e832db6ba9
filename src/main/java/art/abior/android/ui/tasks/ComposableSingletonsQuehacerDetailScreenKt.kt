/*
 * Supplies reusable back-arrow and overflow-menu icon content for a detail screen, both drawn in
 * the theme's primary text colour.
 */
package art.abior.android.ui.tasks

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import art.abior.android.ui.theme.Abior

object ComposableSingletonsQuehacerDetailScreenKt {

    /**
     * As an object val, this lambda is created once and shared by every call site rather than
     * rebuilt on each use.
     */
    val backArrowIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atras", tint = Abior.textPrimary) }

    val moreMenuIcon: @Composable () -> Unit = { Icon(Icons.Outlined.MoreVert, contentDescription = "Menu", tint = Abior.textPrimary) }
}
