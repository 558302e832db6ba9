/*
 * Holds composable lambdas as singleton values, built once when the object is first used, so the
 * same icon or spacer instance can be passed as a slot argument on every recomposition. The three
 * list spacers are identical 80dp gaps kept as separate values, one per list.
 */
package art.abior.android.ui.compras

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import art.abior.android.ui.theme.Abior

internal object ComposableSingletons {
    /**
     * Tinted with the theme's primary text color; "Menu" is the text accessibility services
     * announce.
     */
    val menuIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Outlined.MoreVert,
            contentDescription = "Menu",
            tint = Abior.textPrimary,
        )

    }

    /**
     * Tinted white, unlike the other icons here, which use Abior.textPrimary.
     */
    val createIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Outlined.Add,
            contentDescription = "Crear",
            tint = Color.White,
        )

    }

    /**
     * The LazyItemScope receiver lets this lambda serve directly as the content of a lazy list
     * item, adding 80dp of empty space.
     */
    val ordenesListBottomSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(modifier = Modifier.height(80.dp))
    }

    val suscripcionesListBottomSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(modifier = Modifier.height(80.dp))
    }

    val articulosListBottomSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(modifier = Modifier.height(80.dp))
    }

    /**
     * The auto-mirrored arrow flips to point right in right-to-left layouts.
     */
    val backArrowIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Atras",
            tint = Abior.textPrimary,
        )

    }
}
