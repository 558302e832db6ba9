/*
 * Shows a task status as a tinted pill whose tap opens StatusPickerSheet; the picked status goes
 * to onApply in a coroutine, and onStatusChanged runs only when that returns null. Two remembered
 * flags coordinate the UI: showSheet controls the sheet, and isApplying blocks clicks and swaps
 * the edit icon for a spinner. toStatusPillError turns a Retrofit Response into the same nullable
 * message shape that onApply returns.
 */
package art.abior.android.ui.tasks

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Pastilla de status que abre un selector al tocarla:
 *  - Mientras se aplica el cambio muestra un indicador de progreso y
 *    deshabilita el click. Solo notifica el cambio si tuvo exito.
 *  - Si falla, muestra un toast con el mensaje de error.
 *
 * onApply recibe el nuevo status y devuelve un mensaje de error si falla,
 * o null si tuvo exito.
 */
@Composable
fun ClickableStatusPill(
    status: String?,
    title: String,
    onApply: suspend (newStatus: String) -> String?,
    onStatusChanged: (newStatus: String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Both flags are kept across recompositions, and each one drives a branch below.
    var showSheet by remember { mutableStateOf(false) }
    var isApplying by remember { mutableStateOf(false) }
    // The scope is tied to this composition, so leaving the screen cancels an apply in flight and
    // its toast or callback never runs.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // One color drives the label, the spinner, the icon and the 15% alpha background.
    val sc = statusColor(status)

    // Clicks are disabled while applying, so a second request cannot start until the first one
    // finishes.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(sc.copy(alpha = 0.15f))
            .clickable(enabled = !isApplying) { showSheet = true }
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = statusLabel(status),
            color = sc,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        if (isApplying) {
            CircularProgressIndicator(
                modifier = Modifier.size(12.dp),
                strokeWidth = 1.5.dp,
                color = sc
            )
        } else {
            Icon(
                imageVector = Icons.Outlined.Edit,
                contentDescription = "Cambiar status",
                tint = sc,
                modifier = Modifier.size(12.dp)
            )
        }
    }

    // onSelect closes the sheet and sets isApplying before launching, so the spinner appears at
    // once.
    if (showSheet) {
        StatusPickerSheet(
            currentStatus = status,
            title = title,
            onSelect = { newStatus ->
                showSheet = false
                isApplying = true
                scope.launch {
                    // An exception from onApply becomes a connection message, so a failure always
                    // reaches the toast branch as a non-null string.
                    val errorMsg = runCatching { onApply(newStatus) }
                        .getOrElse { "Error de conexion: ${it.message ?: "desconocido"}" }
                    // The flag is cleared before the outcome is handled, so the pill is clickable
                    // again after both success and failure.
                    isApplying = false
                    if (errorMsg != null) {
                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show()
                    } else {
                        // The label still reads the status parameter, so it changes only once the
                        // caller passes the new value.
                        onStatusChanged(newStatus)
                    }
                }
            },
            onDismiss = { showSheet = false }
        )
    }
}

/**
 * A 2xx response gives null, 404 gives the missing-item text, and 502 gives "Error del servidor
 * (502)...". For example, 409 with body "conflict" gives "Error 409: conflict", and a longer body
 * is cut to 150 characters.
 */
internal fun <T> retrofit2.Response<T>.toStatusPillError(): String? {
    if (isSuccessful) return null
    // The body is read up front for every code, and a read failure becomes null, which shows as
    // "desconocido".
    val body = runCatching { errorBody()?.string() }.getOrNull()
    return when (code()) {
        401 -> "Sesion expirada. Vuelve a iniciar sesion."
        403 -> "No tienes permiso para cambiar el status."
        404 -> "El elemento ya no existe."
        in 500..599 -> "Error del servidor (${code()}). Reintenta en un momento."
        else -> "Error ${code()}: ${body?.take(150) ?: "desconocido"}"
    }
}
