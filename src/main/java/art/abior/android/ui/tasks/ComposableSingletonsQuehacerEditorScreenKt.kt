/*
 * Provides fixed composable content for an editor screen. It holds back and overflow icons in the
 * primary text colour, plus two placeholder texts drawn in the theme's placeholder colour.
 */
package art.abior.android.ui.tasks

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import art.abior.android.ui.theme.Abior

object ComposableSingletonsQuehacerEditorScreenKt {

    val backArrowIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atras", tint = Abior.textPrimary) }

    val moreMenuIcon: @Composable () -> Unit = { Icon(Icons.Outlined.MoreVert, contentDescription = "Menu", tint = Abior.textPrimary) }

    /**
     * Placeholder for the main text field. It uses textPlaceholder, unlike the icons above, which
     * use textPrimary.
     */
    val whatToDoPlaceholder: @Composable () -> Unit = { Text("Que hay que hacer", color = Abior.textPlaceholder) }

    /**
     * Placeholder for the longer details field, with the same placeholder colour.
     */
    val detailsPlaceholder: @Composable () -> Unit = { Text("Detalles, contexto, criterios...", color = Abior.textPlaceholder) }
}
