/*
 * Stores fixed icon and text composables as lambdas in an object, so callers can hand the same
 * instance to composable slots such as buttons and text fields. Each lambda is created once, when
 * the object is first initialized, and holds no state. Calling one only emits its Icon, Text or
 * Row. Colors here are hard-coded hex values, unlike the themed tint in the list screen's back
 * icon. Most lambdas take no receiver. countFourText runs in a RowScope, so it fits only where a
 * row-scoped slot is expected.
 */
package art.abior.android.ui.note

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsNoteScreenKt {
    /**
     * Sized to 20.dp but given no tint, so the Icon takes its color from the surrounding local
     * content color.
     */
    internal val sendIcon: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(20.dp),
            imageVector = Icons.AutoMirrored.Filled.Send,
            contentDescription = "Enviar",
        )
    }
    internal val writeNotePlaceholderText: @Composable () -> Unit = {
        Text(
            text = "Escribe una nota...",
            fontSize = 14.sp,
            color = Color(0xFF556677),
        )
    }
    internal val qrScanIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.QrCodeScanner,
            contentDescription = "Escanear",
            tint = Color(0xFF8899AA),
        )
    }
    /**
     * Uses 28.sp bold, which makes this the largest and heaviest text among these entries.
     */
    internal val titlePlaceholderText: @Composable () -> Unit = {
        Text(
            text = "Titulo",
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFFE2E8F0),
        )
    }
    internal val backArrowIcon: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(18.dp),
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Atras",
            tint = Color(0xFF8899AA),
        )
    }
    /**
     * Unlike the other entries, this wraps its Text in a Row that fills the whole slot and pads
     * 16.dp on each side. That places the hint left-aligned and vertically centered wherever the
     * slot is laid out.
     */
    internal val searchPlaceholder: @Composable () -> Unit = {
        Row(modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "Buscar...",
                fontSize = 14.sp,
                color = Color(0xFF556677),
            )
        }
    }
    /**
     * Same icon, size and tint as deleteNoteIcon, but a separate instance. Editing one leaves
     * the other unchanged, so keep both in step if they must match.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(16.dp),
            imageVector = Icons.Filled.Delete,
            contentDescription = "Eliminar",
            tint = Color(0xFF556677),
        )
    }
    /**
     * Sets neither tint nor size, so both come from Icon's defaults: the local content color and
     * the standard 24.dp size.
     */
    internal val attachIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "Adjuntar",
        )
    }
    internal val copyIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.ContentCopy,
            contentDescription = "Copiar",
            tint = Color(0xFF8899AA),
        )
    }
    /**
     * Shows the literal digit 4, not a computed count. Because of its RowScope receiver, it can
     * only be invoked inside a Row-scoped slot.
     */
    internal val countFourText: @Composable RowScope.() -> Unit = {
        Text(
            text = "4",
            fontSize = 10.sp,
        )
    }
    internal val noteHeaderText: @Composable () -> Unit = {
        Text(
            text = "Nota",
            fontSize = 16.sp,
            color = Color(0xFF4DD0C8),
        )
    }
    internal val profileIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.PersonOutline,
            contentDescription = "Perfil",
            tint = Color(0xFF8899AA),
        )
    }
    /**
     * Identical to deleteIcon above, so read its comment before changing either one.
     */
    internal val deleteNoteIcon: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(16.dp),
            imageVector = Icons.Filled.Delete,
            contentDescription = "Eliminar",
            tint = Color(0xFF556677),
        )
    }
}
