/*
 * Keeps two composable lambdas, an add icon and a search bar slot, as fields of one object so each
 * lambda instance is built once and reused wherever a caller passes it as content.
 */
package art.abior.android.ui.artefactos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import art.abior.android.ui.shared.AbiorSearchBar
import art.abior.android.ui.theme.Abior

object ComposableSingletonsArtefactosScreen {

    @JvmField
    val addIcon: @Composable () -> Unit = {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier,
        ) {
            Icon(
                imageVector = Icons.Outlined.Add,
                contentDescription = "Agregar",
                modifier = Modifier.size(20.dp),
                tint = Abior.accentPrimary,
            )
        }
    }

    /**
     * The RowScope receiver lets this lambda fill a row-shaped slot; the body ignores the receiver
     * and only calls AbiorSearchBar with no arguments.
     */
    @JvmField
    val searchBarContent: @Composable (RowScope.() -> Unit) = {
        AbiorSearchBar()
    }

}
