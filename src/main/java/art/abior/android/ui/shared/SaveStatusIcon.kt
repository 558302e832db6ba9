/*
 * Shows a small tappable indicator for a SaveState and, when tapped, a popup with the tooltip
 * text. The only local state is showPopup: the icon button toggles it, and the popup's dismiss
 * request clears it. SAVING shows a spinner, OFFLINE a tinted cloud-off icon, SAVED a clock icon,
 * and DRAFT the same clock at half opacity. The tooltip string is both the icons' content
 * description and the popup text.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

/**
 * Status icon that shows draft/save state. Tapping shows an explanation popup.
 * The [state] controls which icon is rendered directly.
 */
@Composable
fun SaveStatusIcon(
    state: SaveState,
    tooltip: String,
    modifier: Modifier = Modifier,
) {
    // remember keeps the flag across recompositions. It starts false again whenever this
    // composable re-enters composition, so the popup never opens by itself.
    var showPopup by remember { mutableStateOf(false) }

    // The Box is the popup's parent layout, so the popup's alignment and offset are measured
    // against this Box and not the screen.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        IconButton(
            onClick = { showPopup = !showPopup },
            modifier = Modifier.size(28.dp),
        ) {
            // The spinner is 14dp and the icons are 16dp, all centred inside the 28dp button, so
            // switching states keeps the button's size.
            when (state) {
                SaveState.SAVING -> {
                    CircularProgressIndicator(
                        modifier = Modifier.size(14.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        strokeWidth = 2.dp,
                    )
                }
                SaveState.OFFLINE -> {
                    Icon(
                        imageVector = Icons.Outlined.CloudOff,
                        contentDescription = tooltip,
                        modifier = Modifier.size(16.dp),
                        tint = Color(0xFFD97706), // orange
                    )
                }
                SaveState.SAVED -> {
                    Icon(
                        imageVector = Icons.Outlined.Schedule,
                        contentDescription = tooltip,
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // SAVED and DRAFT use the same icon and colour. The 0.5 alpha is the only visual
                // difference between them.
                SaveState.DRAFT -> {
                    Icon(
                        imageVector = Icons.Outlined.Schedule,
                        contentDescription = tooltip,
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                    )
                }
            }
        }

        if (showPopup) {
            // With focusable true, a tap outside the popup or a back press calls onDismissRequest,
            // which sets the flag to false and removes the popup.
            Popup(
                alignment = Alignment.TopEnd,
                onDismissRequest = { showPopup = false },
                properties = PopupProperties(focusable = true),
            ) {
                // The 32dp top padding places the bubble below the 28dp button, leaving a 4dp gap.
                Surface(
                    modifier = Modifier.padding(top = 32.dp),
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.inverseSurface,
                    tonalElevation = 4.dp,
                ) {
                    // Inverse surface colours make the bubble contrast with the screen behind it.
                    Text(
                        text = tooltip,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                        color = MaterialTheme.colorScheme.inverseOnSurface,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
