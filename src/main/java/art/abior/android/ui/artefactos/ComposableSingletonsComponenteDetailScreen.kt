/*
 * Stores a back-arrow icon lambda and a vertical-menu icon lambda in one object, both in the
 * primary text colour, so every caller reuses the same instances.
 */
package art.abior.android.ui.artefactos

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import art.abior.android.ui.theme.Abior

object ComposableSingletonsComponenteDetailScreen {

    /**
     * The auto-mirrored arrow flips direction under a right-to-left layout.
     */
    @JvmField
    val backArrowIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Atras",
            tint = Abior.textPrimary,
        )
    }

    @JvmField
    val menuIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.MoreVert,
            contentDescription = "Menu",
            tint = Abior.textPrimary,
        )
    }

}
