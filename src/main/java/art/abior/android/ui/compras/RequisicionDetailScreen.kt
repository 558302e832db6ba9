/*
 * Shows one requisicion fetched from the API: its status badge, priority, texts, estimated amount,
 * and the actions its status allows. RequisicionDetailScreen keeps the fetched map and the UI
 * flags in remembered state. A LaunchedEffect keyed on the id and refreshKey reloads the map
 * whenever either changes. Every action goes through doAction, which calls the server in the
 * composition's coroutine scope. On success it passes any server warning back into warningText and
 * bumps refreshKey, so the screen reloads. The lowercase status strings drive both the badge
 * helpers and which buttons are drawn.
 */
package art.abior.android.ui.compras

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Unknown or null statuses fall back to gray. The four known values must match the server strings
 * exactly, so "Pendiente" with a capital letter would also get gray.
 */
private fun statusColor(s: String?): Color = when (s) {
    "pendiente" -> Color(0xFFFF9800)
    "aprobada" -> Color(0xFF4CAF50)
    "completada" -> Color(0xFF2196F3)
    "cancelada" -> Color(0xFFE53935)
    else -> Color(0xFF9E9E9E)
}

/**
 * An unrecognised status is shown as the raw string rather than hidden; only a null status shows
 * the dash.
 */
private fun statusLabel(s: String?): String = when (s) {
    "pendiente" -> "Pendiente"
    "aprobada" -> "Aprobada"
    "completada" -> "Completada"
    "cancelada" -> "Cancelada"
    else -> s ?: "—"
}

@Composable
fun RequisicionDetailScreen(
    requisicionId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {},
) {
    // Holds the last successfully fetched body. It starts empty, so every field read below shows
    // its default until the first load finishes.
    var data by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    var isLoading by remember { mutableStateOf(true) }
    var menuExpanded by remember { mutableStateOf(false) }
    // Bumped after each successful action. Because it is a key of the LaunchedEffect below, each
    // change reruns the fetch.
    var refreshKey by remember { mutableStateOf(0) }
    var cancelarDialogOpen by remember { mutableStateOf(false) }
    var cancelarMotivo by remember { mutableStateOf("") }
    // Set only from a non-blank server warning in doAction. The reload does not reset it, so the
    // banner stays while this composable remains in composition.
    var warningText by remember { mutableStateOf<String?>(null) }
    // Tied to this composition, so a launched action is cancelled if the screen is disposed
    // mid-request.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Reruns when the id changes or refreshKey is bumped, cancelling any fetch still running for
    // the old keys.
    LaunchedEffect(requisicionId, refreshKey) {
        isLoading = true
        try {
            val api = ApiClient.api
            val resp = withContext(Dispatchers.IO) { fetchRequisicion(api, requisicionId) }
            // A non-success response leaves data untouched, the same as an exception does. A
            // successful response with a null body resets it to an empty map.
            if (resp.isSuccessful) data = resp.body() ?: emptyMap()
        } catch (e: Exception) {
            // keep the previous data when loading fails
        }
        // Reached after both the success and the caught-exception paths, so a failed load still
        // hides the spinner.
        isLoading = false
    }

    // Safe casts turn a missing key or an unexpected JSON type into the default instead of
    // throwing. prioridad defaults to "media", and status stays null, so it falls through to the
    // gray dash badge.
    val alias = data["alias"] as? String ?: ""
    val descBreve = data["desc_breve"] as? String ?: ""
    val desc = data["desc"] as? String ?: ""
    val justificacion = data["justificacion"] as? String ?: ""
    val status = data["status"] as? String
    val prioridad = data["prioridad"] as? String ?: "media"
    // JSON numbers may arrive as Int, Long or Double, so the value is read as Number. For example,
    // 1500 becomes 1500.0, and a missing amount becomes 0.0.
    val montoEstimado = (data["monto_estimado"] as? Number)?.toDouble() ?: 0.0
    val fechaRequerida = data["fecha_requerida"] as? String
    val canceladoMotivo = data["cancelado_motivo"] as? String ?: ""

    Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Abior.textPrimary)
                }
                Text(
                    text = "Detalle de Requisicion",
                    color = Abior.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                NotificationBellAuto()
                Box {
                    IconButton(onClick = { menuExpanded = true }) {
                        Icon(Icons.Filled.MoreVert, contentDescription = null, tint = Abior.textPrimary)
                    }
                    // The menu gets the id, the "requisicion" model name, the alias as share text
                    // and the edit callback. It is open while menuExpanded is true and closes
                    // through onDismiss.
                    DetailOptionsMenu(
                        expanded = menuExpanded,
                        onDismiss = { menuExpanded = false },
                        actions = defaultDetailMenuActions(
                            objectId = requisicionId,
                            modelName = "requisicion",
                            shareText = alias,
                            onEdit = onEdit,
                        ),
                    )
                }
            }

            // Each reload, including the one after an action, replaces the whole body with the
            // spinner, because isLoading is set true at the start of every fetch.
            if (isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp),
                ) {
                    Spacer(modifier = Modifier.height(12.dp))

                    // One color drives both the label text and, at 15% alpha, the badge
                    // background.
                    val sc = statusColor(status)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(12.dp))
                                .background(sc.copy(alpha = 0.15f))
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                        ) {
                            Text(
                                text = statusLabel(status),
                                color = sc,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(12.dp))
                                .background(Abior.bgSurface)
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                        ) {
                            Text(
                                text = "Prioridad: $prioridad",
                                color = Abior.textSecondary,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(12.dp))

                    Text(
                        text = alias,
                        color = Abior.textPrimary,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                    )

                    // Blank optional texts are skipped together with their spacer, so no empty gap
                    // appears.
                    if (descBreve.isNotBlank()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = descBreve,
                            color = Abior.textSecondary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }

                    if (desc.isNotBlank()) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = desc,
                            color = Abior.textMuted,
                            fontSize = 14.sp,
                            lineHeight = 20.sp,
                        )
                    }

                    // Orange banner, drawn only after an action response carried a non-blank
                    // warning.
                    if (warningText != null) {
                        Spacer(modifier = Modifier.height(12.dp))
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            color = Color(0xFFFF9800).copy(alpha = 0.12f),
                        ) {
                            Row(
                                modifier = Modifier.padding(12.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                Icon(
                                    Icons.Outlined.Warning, null,
                                    modifier = Modifier.size(18.dp),
                                    tint = Color(0xFFFF9800),
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                // warningText is a delegated property, so the null check above
                                // does not smart-cast it. The !! relies on that check within the
                                // same composition pass.
                                Text(
                                    text = warningText!!,
                                    color = Abior.textSecondary,
                                    fontSize = 12.sp,
                                    lineHeight = 16.sp,
                                )
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Abior.bgSurface,
                    ) {
                        Column(modifier = Modifier.padding(14.dp)) {
                            // The first "$" is a literal dollar sign before the template. For
                            // example, 1234.5 renders as $1234.50. String.format uses the device's
                            // default locale, so the decimal separator follows that locale.
                            InfoRow("Monto estimado", "$${"%.2f".format(montoEstimado)}")
                            // isNullOrBlank smart-casts fechaRequerida to a non-null String for
                            // InfoRow.
                            if (!fechaRequerida.isNullOrBlank()) {
                                InfoRow("Fecha requerida", fechaRequerida)
                            }
                            if (justificacion.isNotBlank()) {
                                Spacer(modifier = Modifier.height(10.dp))
                                Text("Justificacion", color = Abior.textMuted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(justificacion, color = Abior.textSecondary, fontSize = 13.sp, lineHeight = 18.sp)
                            }
                            if (canceladoMotivo.isNotBlank()) {
                                Spacer(modifier = Modifier.height(10.dp))
                                Text("Motivo cancelacion", color = Color(0xFFE53935), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(canceladoMotivo, color = Abior.textSecondary, fontSize = 13.sp)
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // Acciones según status
                    if (status == "pendiente") {
                        // pendiente allows approve or cancel, and aprobada allows complete or
                        // cancel. Any other status, including null, shows no action buttons at
                        // all.
                        Row(verticalAlignment = Alignment.Top) {
                            Button(
                                onClick = {
                                    doAction(scope, context, requisicionId, { warningText = it }, { refreshKey++ }, "aprobar")
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50)),
                            ) { Text("Aprobar") }
                            Spacer(modifier = Modifier.width(8.dp))
                            // Cancelar only opens the dialog; the request is sent from the
                            // dialog's confirm button together with the typed reason.
                            OutlinedButton(onClick = { cancelarDialogOpen = true }) { Text("Cancelar") }
                        }
                    } else if (status == "aprobada") {
                        Row(verticalAlignment = Alignment.Top) {
                            Button(
                                onClick = {
                                    doAction(scope, context, requisicionId, { warningText = it }, { refreshKey++ }, "completar")
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2196F3)),
                            ) { Text("Completar") }
                            Spacer(modifier = Modifier.width(8.dp))
                            OutlinedButton(onClick = { cancelarDialogOpen = true }) { Text("Cancelar") }
                        }
                    }

                    Spacer(modifier = Modifier.height(24.dp))
                }
            }
        }
    }

    // The mapOf captures cancelarMotivo before it is cleared, so clearing it right after the call
    // does not change the sent body. The dialog closes at once without waiting for the server.
    // Dismissing through Cerrar or an outside tap keeps the typed reason for the next opening.
    if (cancelarDialogOpen) {
        AlertDialog(
            onDismissRequest = { cancelarDialogOpen = false },
            title = { Text("Cancelar requisicion") },
            text = {
                Column {
                    Text("Escribe el motivo:", color = Abior.textSecondary, fontSize = 13.sp)
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedTextField(
                        value = cancelarMotivo,
                        onValueChange = { cancelarMotivo = it },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 2,
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    doAction(scope, context, requisicionId, { warningText = it }, { refreshKey++ }, "cancelar", mapOf("motivo" to cancelarMotivo))
                    cancelarDialogOpen = false
                    cancelarMotivo = ""
                }) { Text("Confirmar") }
            },
            dismissButton = { TextButton(onClick = { cancelarDialogOpen = false }) { Text("Cerrar") } },
        )
    }
}

/**
 * Fire-and-forget helper shared by all three actions. It picks the API call from the action string
 * and reports the outcome through Toasts. It writes back to the screen only through the two
 * callbacks: setWarning for a server warning, and refreshKey, which the caller wires to bump its
 * reload key.
 */
private fun doAction(
    scope: CoroutineScope,
    context: Context,
    requisicionId: String,
    setWarning: (String?) -> Unit,
    refreshKey: () -> Unit,
    action: String,
    body: Map<String, Any> = emptyMap(),
) {
    // Network calls hop to Dispatchers.IO and return, so the Toasts and state callbacks run back
    // on the scope's own dispatcher.
    scope.launch {
        try {
            val api = ApiClient.api
            // An unknown action yields null, which skips both branches below and shows nothing.
            // body is only sent for cancelar.
            val resp = when (action) {
                "aprobar" -> withContext(Dispatchers.IO) { aprobarRequisicion(api, requisicionId) }
                "completar" -> withContext(Dispatchers.IO) { marcarRequisicionCompletada(api, requisicionId) }
                "cancelar" -> withContext(Dispatchers.IO) { cancelarRequisicion(api, requisicionId, body) }
                else -> null
            }
            if (resp != null && resp.isSuccessful) {
                // A "warning" entry in a successful body is surfaced in the banner; a missing or
                // non-string value is ignored.
                val warn = resp.body()?.get("warning") as? String
                if (!warn.isNullOrBlank()) setWarning(warn)
                Toast.makeText(context, "Listo", Toast.LENGTH_SHORT).show()
                // The reload is triggered last, after the warning has been set, so the refreshed
                // screen already shows it.
                refreshKey()
            } else if (resp != null) {
                // The error body is cut to 200 characters so a long server response fits a Toast;
                // a null error body shows "Error".
                val err = resp.errorBody()?.string()?.take(200) ?: "Error"
                Toast.makeText(context, err, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            // Network and parsing failures end here; an exception without a message shows "Error".
            Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
        }
    }
}

/**
 * In a Row, the unweighted value is measured first at its natural width, and the weighted label
 * fills whatever width remains. This pushes the value to the right edge.
 */
@Composable
private fun InfoRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Text(label, color = Abior.textMuted, fontSize = 12.sp, modifier = Modifier.weight(1f))
        Text(value, color = Abior.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}
