/*
 * Holds fixed pieces of the creation screen's UI as composable lambda values: a search-bar slot,
 * several icons, the texts of a delete-note confirmation and a row marking an attached drawing.
 * None of the lambdas takes parameters or reads state, so each draws the same content wherever it
 * is placed. Callers hand them to component slots, and colors come from the Abior theme tokens.
 * The values with a RowScope receiver fit slots whose content is laid out in a row, such as button
 * content.
 */
package art.abior.android.ui.creation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Article
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.shared.AbiorSearchBar
import art.abior.android.ui.theme.Abior

/**
 * Composable lambdas shared by the creation screen, created once and
 * reused across recompositions.
 */
internal object ComposableSingletonsCreationScreen {
    /**
     * The RowScope receiver lets this lambda fill a row-typed slot; it only calls AbiorSearchBar
     * with no arguments.
     */
    val topBarSearchBar: @Composable RowScope.() -> Unit = {
        AbiorSearchBar()
    }

    val listIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Article,
            contentDescription = "Ver lista",
            modifier = Modifier.size(24.dp),
            tint = Abior.textMuted,
        )
    }

    /**
     * The row has no click handling of its own, so the "tap to edit" wording depends on whoever
     * hosts it making it clickable.
     */
    val attachmentRow: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null contentDescription marks the pencil as decorative, because the text beside it
            // already says what the row means.
            Icon(
                imageVector = Icons.Outlined.Edit,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Abior.accentPrimary,
            )
            // Keeps an 8dp gap so the 16dp icon does not touch the label.
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Dibujo adjunto · toca para editar",
                color = Abior.accentPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }

    /**
     * At 18dp this is smaller than the 24dp list and new-note icons.
     */
    val removeDrawingIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Close,
            contentDescription = "Quitar dibujo",
            modifier = Modifier.size(18.dp),
            tint = Abior.textMuted,
        )
    }

    /**
     * Title and body of the delete confirmation share the textPrimary/textMuted contrast used
     * elsewhere here.
     */
    val deleteNoteText: @Composable () -> Unit = {
        Text(text = "Eliminar nota", color = Abior.textPrimary)
    }

    val deleteConfirmText: @Composable () -> Unit = {
        Text(
            text = "¿Estás seguro de que quieres eliminar esta nota?",
            color = Abior.textMuted,
        )
    }

    /**
     * The danger color marks the destructive choice, set against the muted cancel label below.
     */
    val deleteButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Eliminar", color = Abior.accentDanger)
    }

    val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Cancelar", color = Abior.textMuted)
    }

    /**
     * Uses the same Close vector as removeDrawingIcon, but at 22dp and with its own label, so
     * screen readers can tell the two apart.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Close,
            contentDescription = "Eliminar",
            modifier = Modifier.size(22.dp),
            tint = Abior.textMuted,
        )
    }

    val newNoteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "Nueva nota",
            modifier = Modifier.size(24.dp),
            tint = Abior.textMuted,
        )
    }

    /**
     * Identical to newNoteIcon except for its contentDescription, which is the only thing that
     * tells the two actions apart for accessibility.
     */
    val createAndNewIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "Crear y nuevo",
            modifier = Modifier.size(24.dp),
            tint = Abior.textMuted,
        )
    }
}
