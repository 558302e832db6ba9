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

/**
 * No lambda here captures state, so each is built once and reused on every recomposition. Unlike
 * the list screen's back icon, all colors are fixed literals, so theme changes do not reach them.
 */
object `ComposableSingletons$NoteScreenKt` {
    /**
     * No tint is given, so the icon takes the content color supplied by the enclosing component
     * rather than a fixed one.
     */
    internal val `lambda$1372818486`: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(20.dp),
            imageVector = Icons.AutoMirrored.Filled.Send,
            contentDescription = "Enviar",
        )
    }
    internal val `lambda$-388972419`: @Composable () -> Unit = {
        Text(
            text = "Escribe una nota...",
            fontSize = 14.sp,
            color = Color(0xFF556677),
        )
    }
    internal val `lambda$-519430920`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.QrCodeScanner,
            contentDescription = "Escanear",
            tint = Color(0xFF8899AA),
        )
    }
    internal val `lambda$529098721`: @Composable () -> Unit = {
        Text(
            text = "Titulo",
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFFE2E8F0),
        )
    }
    internal val `lambda$562884460`: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(18.dp),
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Atras",
            tint = Color(0xFF8899AA),
        )
    }
    /**
     * The Row fills its whole slot and centers the hint vertically, so the text stays aligned
     * whatever height the slot gets.
     */
    internal val `lambda$700619318`: @Composable () -> Unit = {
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
     * Same icon, size and tint as lambda$1985147119, but a separate instance. Editing one leaves
     * the other unchanged, so keep both in step if they must match.
     */
    internal val `lambda$-752939292`: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(16.dp),
            imageVector = Icons.Filled.Delete,
            contentDescription = "Eliminar",
            tint = Color(0xFF556677),
        )
    }
    /**
     * Like the send icon, this one has no tint and inherits the surrounding content color.
     */
    internal val `lambda$753882004`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "Adjuntar",
        )
    }
    internal val `lambda$-767394767`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.ContentCopy,
            contentDescription = "Copiar",
            tint = Color(0xFF8899AA),
        )
    }
    /**
     * The receiver is RowScope, so this only fits a slot that supplies a Row scope. It always
     * shows the literal text "4" at 10 sp.
     */
    internal val `lambda$-799667186`: @Composable RowScope.() -> Unit = {
        Text(
            text = "4",
            fontSize = 10.sp,
        )
    }
    internal val `lambda$-900336217`: @Composable () -> Unit = {
        Text(
            text = "Nota",
            fontSize = 16.sp,
            color = Color(0xFF4DD0C8),
        )
    }
    internal val `lambda$1880827582`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.PersonOutline,
            contentDescription = "Perfil",
            tint = Color(0xFF8899AA),
        )
    }
    internal val `lambda$1985147119`: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(16.dp),
            imageVector = Icons.Filled.Delete,
            contentDescription = "Eliminar",
            tint = Color(0xFF556677),
        )
    }
}
