/*
 * Shows a full-width modal dialog with a QR image for a URL, an optional subtitle, the URL as
 * plain text, and Close and Share buttons. The QR bitmap comes from generateQrBitmap, which is
 * given the URL, the context and a logo drawable. The result is remembered per URL. Close and a
 * dismissal both call onClose. Share sends the title and URL as plain text through a system
 * chooser.
 */
package art.abior.android.ui.qr

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import art.abior.android.R
import art.abior.android.ui.theme.Abior

/**
 * Modal con el QR de una URL + botón Compartir.
 */
@Composable
fun ShowQrDialog(
    url: String,
    title: String,
    onClose: () -> Unit,
) {
    // The same context is used both to build the QR bitmap and to launch the share chooser.
    val context = LocalContext.current
    // Cachear el QR por URL para no regenerarlo en cada recomposición.
    val bitmap = remember(url) { generateQrBitmap(url, context = context, logoResId = R.drawable.abior_logo) }

    // Turning off the platform default width lets the Surface below span the window, less its 24dp
    // padding on each side.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Surface(
            modifier = Modifier.padding(24.dp).fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = Abior.bgElevated,
        ) {
            Column(
                modifier = Modifier.padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Outlined.QrCode2,
                        null,
                        modifier = Modifier.size(20.dp),
                        tint = Abior.accentPrimary,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "Compartir QR",
                        color = Abior.textPrimary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }

                // A blank title drops both the subtitle and its 4dp spacer, so the header sits
                // 16dp above the QR.
                if (title.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        title,
                        color = Abior.textMuted,
                        fontSize = 13.sp,
                    )
                }

                Spacer(Modifier.height(16.dp))

                // Modifier order matters here. The 280dp box is clipped to rounded corners before
                // the white fill is painted, so the fill follows the corners. The 8dp padding is
                // applied last, so the code is drawn inside a 264dp area framed by white.
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "QR de la instancia",
                    modifier = Modifier
                        .size(280.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White)
                        .padding(8.dp),
                )

                Spacer(Modifier.height(12.dp))

                Text(
                    url,
                    modifier = Modifier.padding(horizontal = 8.dp),
                    color = Abior.textSecondary,
                    fontSize = 11.sp,
                )

                Spacer(Modifier.height(16.dp))

                // Both buttons have weight 1, so they split the row width evenly after the 8dp
                // gap.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    OutlinedButton(onClick = onClose, modifier = Modifier.weight(1f)) { Text("Cerrar") }
                    // Remembering the click lambda keeps it stable across recompositions. It is
                    // rebuilt only when the title, the URL or the context changes.
                    val share = remember(title, url, context) {
                        {
                            val intent = Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                putExtra(Intent.EXTRA_TEXT, "$title\n$url".trimStart())
                            }
                            // Wrapping the intent in a chooser shows the app picker on every
                            // share, instead of sending straight to a default app.
                            context.startActivity(Intent.createChooser(intent, "Compartir"))
                        }
                    }
                    Button(onClick = share, modifier = Modifier.weight(1f)) { Text("Compartir") }
                }
            }
        }
    }
}
