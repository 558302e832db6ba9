/*
 * Holds fixed Compose content for the group list screen: a title, an icon-only create action and
 * the content of a create button. Each lambda is built once in the object and reused.
 */
package art.abior.android.ui.grupos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.theme.Abior

internal object ComposableSingletonsGruposScreen {
    /**
     * Modifier.weight(1f) is only available in RowScope. It makes the title fill the row's
     * leftover width, which pushes any items after it to the end of the row.
     */
    internal val groupsTitleText: @Composable RowScope.() -> Unit = {
        Text(
            "Grupos", Modifier.weight(1f),
            color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * Has a content description because it appears without a text label, so the icon alone must
     * tell screen readers what it does.
     */
    internal val createGroupIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = "Crear grupo")
    }

    /**
     * The icon is decorative because the "Crear Grupo" label beside it carries the meaning.
     */
    internal val createGroupButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Filled.Add, null,
            Modifier.size(16.dp)
        )
        Spacer(Modifier.width(6.dp)); Text("Crear Grupo")
    }
}
