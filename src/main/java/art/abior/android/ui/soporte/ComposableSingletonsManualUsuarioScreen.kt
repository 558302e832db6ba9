/*
 * Holds four shared composable lambdas that draw a back arrow, a search placeholder and search and
 * clear icons, all colored from the Abior theme. They are vars on an object, so a reassignment
 * changes what every later reader gets.
 */
package art.abior.android.ui.soporte

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import art.abior.android.ui.theme.Abior

/** Shared composable lambdas of the user manual screen: back icon, search placeholder, search and clear icons. */
internal object ComposableSingletonsManualUsuarioScreen {
    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and its content description labels
     * it for screen readers.
     */
    var backArrowIcon: @Composable () -> Unit = { Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Atras",
        tint = Abior.textPrimary,
    ) }
    var searchPlaceholder: @Composable () -> Unit = { Text("Buscar en el manual...", color = Abior.textPlaceholder) }
    /**
     * A null content description marks the icon as decorative; it is 20dp, against 18dp for the
     * clear icon.
     */
    var searchIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Search, null, Modifier.size(20.dp), tint = Abior.textMuted) }
    var clearIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Close, null, Modifier.size(18.dp), tint = Abior.textMuted) }
}
