/*
 * Provides the fixed pieces of a chat screen: a top bar title followed by a notification bell, a
 * hint text for the message field, and three icons with inline Spanish labels.
 */
package art.abior.android.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior

@Composable
internal fun RowScope.ChatTopBarTitle() {
    Text(
        "Configuración avanzada",
        color = Abior.textPrimary,
        fontSize = 17.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.weight(1f),
    )
    NotificationBellAuto()
}

@Composable
internal fun MessageFieldPlaceholder() {
    Text("Escribe un mensaje...")
}

@Composable
internal fun CameraIcon() {
    Icon(Icons.Default.CameraAlt, "Cámara", tint = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
internal fun MicIcon() {
    Icon(Icons.Default.Mic, "Micrófono", tint = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
internal fun SendIcon() {
    // No tint is passed, so this icon keeps Icon's default content color, unlike the camera and
    // mic icons.
    Icon(Icons.AutoMirrored.Filled.Send, "Enviar")
}
