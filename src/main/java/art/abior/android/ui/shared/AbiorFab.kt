/*
 * Draws a circular floating action button with an add icon, filled with the theme's accent colour
 * and white content, that runs the given click handler.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import art.abior.android.ui.theme.Abior

/**
 * Abior FAB: a circular button in the accent colour with white content.
 */
@Composable
fun  AbiorFab(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The 16dp padding is chained after the caller's modifier, so it applies inside any size or
    // offset the caller sets.
    FloatingActionButton(
        onClick = onClick,
        modifier = modifier.padding(16.dp),
        shape = CircleShape,
        containerColor = Abior.accentPrimary,
        contentColor = Color.White,
    ) {
        // The icon is always the add symbol; callers can change only the click action and the
        // modifier.
        Icon(imageVector = Icons.Filled.Add, contentDescription = null)
    }
}
