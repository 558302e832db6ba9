/*
 * Holds four composable lambdas for the hoja detail screen (an edit icon, a back label, a more
 * icon and a back arrow), each built once as an object field and reused as slot content.
 */
package art.abior.android.ui.artefactos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import art.abior.android.ui.theme.Abior

object ComposableSingletonsHojaDetailScreen {

    @JvmField
    val editContentIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Edit,
            contentDescription = "Editar contenido",
            modifier = Modifier.size(18.dp),
            tint = Abior.textMuted,
        )
    }

    /**
     * The RowScope receiver fits this text into row-scoped content slots; the body draws only the
     * label.
     */
    @JvmField
    val backText: @Composable (RowScope.() -> Unit) = {
        Text(text = "Volver", color = Abior.textPrimary)
    }

    /**
     * A null contentDescription makes accessibility services treat the icon as decorative, so any
     * label has to come from the enclosing control.
     */
    @JvmField
    val moreVertIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.MoreVert,
            contentDescription = null,
            tint = Abior.textMuted,
        )
    }

    @JvmField
    val backArrowIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Atras",
            tint = Abior.textPrimary,
        )
    }

}
