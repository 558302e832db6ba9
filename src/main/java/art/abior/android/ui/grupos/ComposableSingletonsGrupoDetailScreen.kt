/*
 * Holds fixed Compose content for a group detail screen: a back arrow, an options icon, a privacy
 * notice and the labels of two buttons. Each value is a composable lambda built once when the
 * object is first used, so callers pass the same instance every time instead of a new lambda. The
 * receiver types set where each one fits: plain lambdas go in icon slots, ColumnScope content goes
 * in a column-based container, and RowScope content goes inside a button's row.
 */
package art.abior.android.ui.grupos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.theme.Abior

internal object ComposableSingletonsGrupoDetailScreen {
    /**
     * Uses an auto-mirrored arrow, so it flips in right-to-left layouts. "Atras" is the text that
     * accessibility services read.
     */
    internal val backArrowIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Atras",
            tint = Abior.textPrimary
        )
    }

    /**
     * Tinted with the muted text colour, so it looks less prominent than the primary-coloured back
     * arrow.
     */
    internal val moreOptionsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.MoreVert,
            contentDescription = "Opciones",
            tint = Abior.textMuted
        )
    }

    /**
     * The ColumnScope receiver means this can only be called from a column-scoped slot. It ignores
     * that scope and lays out its own column padded by 12dp.
     */
    internal val groupPrivacyNoticeContent: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The null description marks the shield as decorative, so screen readers skip it
                // and read only the heading text next to it.
                Icon(
                    Icons.Outlined.Shield, null,
                    Modifier.size(16.dp), tint = ColorGrupos
                )
                Text("Privacidad del Grupo", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
            // A 6dp gap separates the heading row from the body text below it.
            Spacer(Modifier.height(6.dp))
            Text(
                "Este Grupo es un espacio aislado. Lo que aqui se crea (planes, tareas, mensajes) " +
                        "es visible solo para los miembros del grupo. Los datos de tus otras " +
                        "Entidades o Emprendimientos no se filtran al grupo.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
        }
    }

    /**
     * A 16dp icon, then a 6dp spacer, then the label. Because the receiver is RowScope, the
     * caller's row places these in sequence.
     */
    internal val inviteButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Outlined.PersonAdd, null,
            Modifier.size(16.dp)
        )
        Spacer(Modifier.width(6.dp)); Text("Invitar")
    }

    /**
     * Has the same icon, spacer and label layout as the invite button, so both buttons look alike.
     */
    internal val newPlanButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Outlined.Add, null,
            Modifier.size(16.dp)
        )
        Spacer(Modifier.width(6.dp)); Text("Nuevo plan")
    }
}
