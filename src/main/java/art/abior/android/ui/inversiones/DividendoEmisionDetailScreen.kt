/*
 * Shows one dividend emission and the cobros linked to it, and lets the user distribute the
 * emission or mark single cobros as paid. A LaunchedEffect keyed on the emission id and a refresh
 * counter fetches the emission detail and then its cobros into state. The two actions bump that
 * counter when they succeed, which reloads both. The selected cobro is held in state, and while it
 * is non-null MarcarPagadoDialog is shown. The dialog takes a date from DateFieldButton as epoch
 * millis, turns it into an ISO day with isoFromEpochMillis, and hands it back so the screen can
 * build the request body.
 */
package art.abior.android.ui.inversiones

import android.widget.Toast
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import java.text.NumberFormat
import java.time.Instant
import java.time.ZoneOffset
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Detalle de una emisión de dividendo.
 *
 * Vista:
 * - Header con alias + accion_alias (serie).
 * - Datos: dividendo_por_accion y 3 fechas clave (declaración, corte, pago).
 * - Flag distribuido: badge ✓.
 * - **Botón "Distribuir"** cuando distribuido=false. Llama al backend que
 *   crea 1 cobro por cada socio con tenencia al corte.
 * - Cuando ya está distribuido, lista de cobros generados con su estado.
 *   Por cada cobro no pagado, botón "Marcar pagado" con modal de
 *   fecha_pago_real + referencia.
 *
 * Idempotente: re-llamar al endpoint distribuir no duplica cobros.
 */
@Composable
fun DividendoEmisionDetailScreen(
    emisionId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {}
) {
    // The context is captured during composition so the coroutines launched below can show toasts.
    val context = LocalContext.current
    // This scope is tied to the composition, so the action coroutines are cancelled if the screen
    // leaves composition.
    val scope = rememberCoroutineScope()

    // Holds the raw JSON map of the emission. It stays empty until a load succeeds, so every value
    // derived below falls back to its default until then.
    val emision = remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    val cobros = remember { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    // A counter whose only job is to be a LaunchedEffect key. Adding 1 restarts the load and
    // fetches both the emission and its cobros again.
    val refreshKey = remember { mutableStateOf(0) }
    var menuExpanded by remember { mutableStateOf(false) }
    // The cobro whose payment dialog is open. Null means the dialog is not shown.
    val marcarTarget = remember { mutableStateOf<Map<String, Any?>?>(null) }

    // The effect runs again whenever emisionId or refreshKey changes, and any run still in
    // progress is cancelled first.
    LaunchedEffect(emisionId, refreshKey.value) {
        // Set on every run, including reloads after an action, so the whole body is replaced by
        // the spinner until the fetch ends.
        loading.value = true
        try {
            val api = ApiClient.api
            // The requests run one after the other on IO. A non-2xx detail response keeps the
            // previous map and the cobros request still runs. An exception here skips the cobros
            // request.
            val emResp = withContext(Dispatchers.IO) { api.detalleEmisionDividendo(emisionId) }
            if (emResp.isSuccessful) emision.value = emResp.body() ?: emptyMap()
            val cobrosResp = withContext(Dispatchers.IO) {
                api.listarCobrosDividendo(emision = emisionId)
            }
            if (cobrosResp.isSuccessful) {
                // Reads the results list of the paged body. A null body or null results gives an
                // empty list.
                cobros.value = cobrosResp.body()?.results ?: emptyList()
            }
        } catch (e: Exception) {
            // A network or parse error only shows a toast. Any data loaded before stays on screen.
            Toast.makeText(context, e.message ?: "Error al cargar", Toast.LENGTH_LONG).show()
        }
        // Runs after success and after a caught exception alike, so in both cases the spinner
        // gives way to the content.
        loading.value = false
    }

    // Every field is read by key with a safe cast. A missing key or a value of another type gives
    // the default and does not throw.
    val alias = emision.value["alias"] as? String ?: "Emision de dividendo"
    val accionAlias = emision.value["accion_alias"] as? String ?: ""
    val accionSerie = emision.value["accion_serie"] as? String ?: ""
    val divPorAccion = (emision.value["dividendo_por_accion"] as? Number)?.toDouble() ?: 0.0
    // take(10) keeps only the date part, so a value shaped like YYYY-MM-DDThh:mm:ss is shown as
    // YYYY-MM-DD. Shorter strings are kept whole.
    val fechaDeclaracion = (emision.value["fecha_declaracion"] as? String)?.take(10) ?: ""
    val fechaCorte = (emision.value["fecha_corte"] as? String)?.take(10) ?: ""
    val fechaPago = (emision.value["fecha_pago"] as? String)?.take(10) ?: ""
    val distribuido = (emision.value["distribuido"] as? Boolean) ?: false
    // Left null when absent, so the total row further down is hidden instead of showing a zero
    // amount.
    val montoTotal = (emision.value["monto_total_distribuido"] as? Number)?.toDouble()

    Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Outlined.ArrowBack, null, tint = Abior.textPrimary)
                }
                Text(
                    "Emision de dividendo",
                    color = Abior.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f)
                )
                // Rendered with no arguments between the title and the overflow menu.
                NotificationBellAuto()
                Box {
                    IconButton(onClick = { menuExpanded = true }) {
                        Icon(Icons.Outlined.MoreVert, null, tint = Abior.textPrimary)
                    }
                    // The alias is the share text, so before the first load the default title is
                    // shared.
                    DetailOptionsMenu(
                        expanded = menuExpanded,
                        onDismiss = { menuExpanded = false },
                        actions = defaultDetailMenuActions(
                            objectId = emisionId,
                            modelName = "dividendoemision",
                            shareText = alias,
                            onEdit = onEdit
                        )
                    )
                }
            }

            // While loading, the spinner takes the place of the whole scrollable body; only the
            // header row stays.
            if (loading.value) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp)
                ) {
                    Spacer(Modifier.height(12.dp))
                    Text(alias, color = Abior.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    if (accionAlias.isNotBlank()) {
                        // The serie is added in parentheses only when it is non-blank, and the
                        // whole line appears only when accionAlias is non-blank. For example,
                        // alias "X" with serie "A" shows "X (A)" and an empty serie shows "X".
                        val serieSuffix = if (accionSerie.isNotBlank()) " ($accionSerie)" else ""
                        Text("$accionAlias$serieSuffix", color = Abior.textMuted, fontSize = 12.sp)
                    }

                    Spacer(Modifier.height(12.dp))
                    // The tint, icon and label of the badge all depend on distribuido, so the same
                    // flag controls all three.
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = if (distribuido) Color(0xFF4CAF50).copy(alpha = 0.15f)
                        else Color(0xFFFF9800).copy(alpha = 0.15f)
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                if (distribuido) Icons.Outlined.CheckCircle else Icons.Outlined.Send,
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = if (distribuido) Color(0xFF4CAF50) else Color(0xFFFF9800)
                            )
                            Spacer(Modifier.width(6.dp))
                            Text(
                                if (distribuido) "Distribuido" else "Pendiente de distribuir",
                                color = if (distribuido) Color(0xFF4CAF50) else Color(0xFFFF9800),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }

                    Spacer(Modifier.height(12.dp))
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = Abior.bgElevated,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Column(modifier = Modifier.padding(14.dp)) {
                            // In "$${...}" the first dollar sign is a literal character before the
                            // template. So 1234.5 is shown as "$1,234.50".
                            KeyValueRow("Dividendo por accion", "$${fmtMoneyD(divPorAccion)}")
                            // Each date row is hidden when its field is missing or blank, rather
                            // than showing an empty value.
                            if (fechaDeclaracion.isNotBlank()) KeyValueRow("Fecha declaracion", fechaDeclaracion)
                            if (fechaCorte.isNotBlank()) KeyValueRow("Fecha corte", fechaCorte)
                            if (fechaPago.isNotBlank()) KeyValueRow("Fecha pago", fechaPago)
                            if (distribuido && montoTotal != null) {
                                KeyValueRow("Total distribuido", "$${fmtMoneyD(montoTotal)}")
                            }
                            // Counts the cobros loaded for this emission whatever the distribuido
                            // flag says, so it reads 0 before distribution.
                            KeyValueRow("Cobros generados", cobros.value.size.toString())
                        }
                    }

                    Spacer(Modifier.height(16.dp))

                    // The button appears only while the server reports the emission as not
                    // distributed. After a successful call the reload picks up the new flag and
                    // the view switches to the cobro list.
                    if (!distribuido) {
                        Button(
                            onClick = {
                                scope.launch {
                                    try {
                                        val resp = withContext(Dispatchers.IO) {
                                            // Sends an empty map as the request body. The emission
                                            // is identified only by its id in the call.
                                            ApiClient.api.distribuirEmision(emisionId, emptyMap())
                                        }
                                        if (resp.isSuccessful) {
                                            Toast.makeText(context, "Dividendos distribuidos",
                                                Toast.LENGTH_SHORT).show()
                                            // Triggers the reload that fetches the emission again
                                            // together with the cobros that were just created.
                                            refreshKey.value += 1
                                        } else {
                                            Toast.makeText(
                                                context,
                                                resp.errorBody()?.string()?.take(200) ?: "Error al distribuir",
                                                Toast.LENGTH_LONG
                                            ).show()
                                        }
                                    } catch (e: Exception) {
                                        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
                                    }
                                }
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text("▶ Distribuir dividendos a la cartera", color = Abior.bgPrimary)
                        }
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "Al distribuir, se crea un cobro individual por cada socio que tenga acciones de esta serie al corte. Idempotente: re-distribuir no duplica.",
                            color = Abior.textMuted,
                            fontSize = 11.sp
                        )
                    } else {
                        Text("Cobros por socio", color = Abior.textSecondary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(6.dp))
                        // Covers a distributed emission whose cobro list came back empty, so the
                        // section is not left blank.
                        if (cobros.value.isEmpty()) {
                            Text(
                                "Distribuido pero sin cobros generados (puede ser que no haya socios con tenencia al corte).",
                                color = Abior.textMuted,
                                fontSize = 11.sp
                            )
                        } else {
                            // Each card's callback captures its own map, so the dialog opens for
                            // the cobro that was tapped.
                            for (c in cobros.value) {
                                CobroCard(
                                    cobro = c,
                                    onMarcarClick = { marcarTarget.value = c }
                                )
                            }
                        }
                    }
                    Spacer(Modifier.height(40.dp))
                }
            }
        }
    }

    // Modal "Marcar pagado"
    marcarTarget.value?.let { cobro ->
        MarcarPagadoDialog(
            cobro = cobro,
            onDismiss = { marcarTarget.value = null },
            onMarcado = { fecha, referencia ->
                scope.launch {
                    try {
                        // Keys go into the body only when they have a value. With no date and a
                        // blank reference the request body is an empty map.
                        val body = mutableMapOf<String, Any?>()
                        // fecha is already a YYYY-MM-DD string made by isoFromEpochMillis in the
                        // dialog.
                        if (fecha != null) body["fecha_pago_real"] = fecha
                        if (!referencia.isNullOrBlank()) body["referencia_pago"] = referencia
                        // The id is converted with toString. A missing id becomes an empty string
                        // rather than null.
                        val id = cobro["id"]?.toString().orEmpty()
                        val resp = withContext(Dispatchers.IO) {
                            ApiClient.api.marcarPagadoCobroDividendo(id, body)
                        }
                        if (resp.isSuccessful) {
                            Toast.makeText(context, "Cobro marcado como pagado", Toast.LENGTH_SHORT).show()
                            // The dialog is closed only on success. On an error response or an
                            // exception it stays open with what the user typed, so they can try
                            // again.
                            marcarTarget.value = null
                            // Reloads so the card shows the new state, payment date and reference.
                            refreshKey.value += 1
                        } else {
                            Toast.makeText(
                                context,
                                resp.errorBody()?.string()?.take(200) ?: "Error",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
                    }
                }
            }
        )
    }
}

/**
 * Card for one cobro: the partner alias, shares held at the cut-off, the amount and a state badge.
 * A paid cobro shows its payment date and reference; any other cobro shows a button that reports
 * the tap through onMarcarClick.
 */
@Composable
private fun CobroCard(
    cobro: Map<String, Any?>,
    onMarcarClick: () -> Unit
) {
    val socioAlias = cobro["socio_alias"] as? String ?: "—"
    // toInt drops any fractional part of the share count, and a missing value shows as 0.
    val cantidadAcciones = (cobro["cantidad_acciones_al_corte"] as? Number)?.toInt() ?: 0
    val monto = (cobro["monto_a_pagar"] as? Number)?.toDouble() ?: 0.0
    val estado = cobro["estado"] as? String ?: "—"
    // When the server sends no display label, the raw state code is shown instead.
    val estadoDisplay = cobro["estado_display"] as? String ?: estado
    val fechaPagoReal = (cobro["fecha_pago_real"] as? String)?.take(10)
    val referencia = cobro["referencia_pago"] as? String
    // Only the exact code "pagado" counts as paid. Any other state, including the "—" fallback,
    // shows the mark-as-paid button.
    val isPagado = estado == "pagado"

    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(socioAlias, color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Text("$cantidadAcciones acciones al corte", color = Abior.textMuted, fontSize = 11.sp)
                }
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = if (isPagado) Color(0xFF4CAF50).copy(alpha = 0.15f)
                    else Color(0xFFFF9800).copy(alpha = 0.15f)
                ) {
                    Text(
                        estadoDisplay,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                        color = if (isPagado) Color(0xFF4CAF50) else Color(0xFFFF9800),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            Text(
                "Monto a pagar: $${fmtMoneyD(monto)}",
                color = Color(0xFF4CAF50),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
            if (isPagado) {
                // The date and the reference are each hidden when blank, so a paid cobro may show
                // neither.
                if (!fechaPagoReal.isNullOrBlank()) {
                    Text("Pagado: $fechaPagoReal", color = Abior.textMuted, fontSize = 11.sp)
                }
                if (!referencia.isNullOrBlank()) {
                    Text("Ref: $referencia", color = Abior.textMuted, fontSize = 11.sp)
                }
            } else {
                Spacer(Modifier.height(6.dp))
                TextButton(onClick = onMarcarClick) {
                    Text("Marcar como pagado", color = Abior.accentPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/**
 * Dialog that collects an optional real payment date and an optional reference for one cobro.
 * Confirming turns the chosen millis into an ISO day and a blank reference into null, then calls
 * onMarcado; it never closes itself, since the caller clears the target. Its state lives in this
 * composition, so it starts empty each time the dialog opens.
 */
@Composable
private fun MarcarPagadoDialog(
    cobro: Map<String, Any?>,
    onDismiss: () -> Unit,
    onMarcado: (fecha: String?, referencia: String?) -> Unit
) {
    val socio = cobro["socio_alias"] as? String ?: "—"
    val monto = (cobro["monto_a_pagar"] as? Number)?.toDouble() ?: 0.0
    // Stays null until a date is picked, and null sends no payment date at all.
    var fechaPago by remember { mutableStateOf<Long?>(null) }
    var referencia by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Marcar cobro como pagado") },
        text = {
            Column {
                Text("Socio: $socio", color = Abior.textSecondary, fontSize = 13.sp)
                Text("Monto: $${fmtMoneyD(monto)}", color = Color(0xFF4CAF50), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(10.dp))
                // The button shows the chosen day in ISO form next to the label once a date is
                // set.
                DateFieldButton(
                    label = "Fecha pago real",
                    selectedMillis = fechaPago,
                    onChange = { fechaPago = it },
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(8.dp))
                // Optional: the confirm handler turns a blank value into null, so the reference
                // key is left out of the request body.
                OutlinedTextField(
                    value = referencia,
                    onValueChange = { referencia = it },
                    label = { Text("Referencia (opcional)") },
                    placeholder = { Text("Folio, comprobante, etc.") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val iso = fechaPago?.let { isoFromEpochMillis(it) }
                onMarcado(iso, referencia.takeIf { it.isNotBlank() })
            }) { Text("Confirmar pago") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        }
    )
}

/**
 * A label and value row. The label takes all the remaining width, which pushes the value to the
 * right edge.
 */
@Composable
private fun KeyValueRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, color = Abior.textMuted, fontSize = 12.sp, modifier = Modifier.weight(1f))
        Text(value, color = Abior.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}

private fun fmtMoneyD(v: Double): String {
    // A new formatter is built on each call with the es-MX locale, which groups thousands with
    // commas and uses a point for decimals.
    val nf = NumberFormat.getNumberInstance(Locale("es", "MX"))
    // Minimum and maximum are both 2, so the output always has exactly two decimals: 0.5 gives
    // "0.50" and 1234.567 gives "1,234.57".
    nf.minimumFractionDigits = 2
    nf.maximumFractionDigits = 2
    return nf.format(v)
}

/**
 * Botón de fecha opcional que abre un DatePicker; el valor va en epoch millis a medianoche UTC,
 * como lo entrega el DatePicker, y null deja ver solo la etiqueta.
 */
@Composable
private fun DateFieldButton(
    label: String,
    selectedMillis: Long?,
    onChange: (Long?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Controls only whether the picker dialog is shown. The selected value itself belongs to the
    // caller.
    var open by remember { mutableStateOf(false) }
    OutlinedButton(onClick = { open = true }, modifier = modifier) {
        Text(
            if (selectedMillis == null) label else "$label: ${isoFromEpochMillis(selectedMillis)}",
            color = Abior.textSecondary,
        )
    }
    if (open) {
        // The picker state is created when the dialog opens and starts from the current value.
        // Cancelling drops any change, while Aceptar passes on selectedDateMillis, which is null
        // when no day is chosen and so clears the value.
        val state = rememberDatePickerState(initialSelectedDateMillis = selectedMillis)
        DatePickerDialog(
            onDismissRequest = { open = false },
            confirmButton = {
                TextButton(onClick = { onChange(state.selectedDateMillis); open = false }) { Text("Aceptar") }
            },
            dismissButton = {
                TextButton(onClick = { open = false }) { Text("Cancelar") }
            },
        ) {
            DatePicker(state = state)
        }
    }
}

// Fecha ISO (YYYY-MM-DD) del día en UTC, la zona en que el DatePicker entrega sus millis.
private fun isoFromEpochMillis(millis: Long): String =
    Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate().toString()
