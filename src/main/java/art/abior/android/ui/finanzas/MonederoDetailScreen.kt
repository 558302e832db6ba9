/*
 * Shows one wallet's balance and movements under two tabs, and hosts the form that records
 * operations against the wallet. MonederoDetailScreen loads the wallet and its movements in one
 * effect keyed on a refresh counter. OperacionForm checks the input, then either posts a cobro or
 * pago body itself or hands every field's state to guardarMovimiento for depósito, retiro and
 * transfer. After a success it calls back to bump that counter, so the balance and the list
 * reload. The second tab is a separate record list fetched by wallet id.
 */
package art.abior.android.ui.finanzas

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.CallMade
import androidx.compose.material.icons.outlined.CallReceived
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.R
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.MonederoDto
import art.abior.android.ui.shared.DepartmentDetailScreen
import art.abior.android.ui.shared.RecordListTab
import art.abior.android.ui.shared.ScrollingTab
import art.abior.android.ui.shared.apiBaseUrl
import art.abior.android.ui.shared.formatMoney
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.time.LocalDate

/**
 * Each pair is the frequency key put into the request body as "frecuencia" and the string resource
 * for its chip label. OperacionForm starts on "mensual", so that key must stay in this list for a
 * chip to show as selected.
 */
private val FRECUENCIAS = listOf("diario" to R.string.freq_diario, "semanal" to R.string.freq_semanal,
    "quincenal" to R.string.freq_quincenal, "mensual" to R.string.freq_mensual, "anual" to R.string.freq_anual)

/** The operations a wallet offers; the transfer's [OpConfig.apiTipo] is never sent (it is two movements). */
@Composable
private fun operaciones() = listOf(
    OpConfig(stringResource(R.string.action_deposito), stringResource(R.string.msg_deposito_subtitle), "deposito", Icons.Outlined.CallReceived, true),
    OpConfig(stringResource(R.string.action_retiro), stringResource(R.string.msg_retiro_subtitle), "retiro", Icons.Outlined.CallMade, true),
    OpConfig(stringResource(R.string.action_cobro), stringResource(R.string.msg_cobro_subtitle), "cobro", Icons.Outlined.Payments, true),
    OpConfig(stringResource(R.string.action_pago), stringResource(R.string.msg_pago_subtitle), "pago", Icons.Outlined.AccountBalance, true),
    OpConfig(stringResource(R.string.action_transferir), stringResource(R.string.msg_transferir_subtitle), "transferencia", Icons.Outlined.SwapHoriz, false),
)

/**
 * A wallet: its balance and operations over its movements (depósito, retiro and transfer through
 * [guardarMovimiento]; cobros and pagos, one-off or recurring, through [enviarCobro] and
 * [enviarPago]), then its recurring cobros/pagos.
 */
@Composable
fun MonederoDetailScreen(monederoId: String, onBack: () -> Unit, onEdit: () -> Unit = {}) {
    // Null until the wallet loads, and also after a failed request. The balance and the operation
    // form appear only while it is non-null.
    var monedero by remember { mutableStateOf<MonederoDto?>(null) }
    // True only when the server answered 404. A network failure gives a null response, which
    // leaves this false, so neither the balance nor the not-found message is shown.
    var notFound by remember { mutableStateOf(false) }
    // Used only as an effect key. Every increment from OperacionForm reruns the load below.
    var refresh by remember { mutableIntStateOf(0) }
    // Raw movement rows as generic maps, read by the keys "tipo", "alias" and "monto".
    var movimientos by remember { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }
    // Runs again whenever the id changes or refresh is incremented. Both requests run on the IO
    // dispatcher, and each is wrapped in runCatching, so a failure leaves null or an empty list
    // instead of throwing.
    LaunchedEffect(monederoId, refresh) {
        val resp = runCatching { withContext(Dispatchers.IO) { ApiClient.api.getMonedero(monederoId) } }.getOrNull()
        monedero = resp?.body()
        notFound = resp?.code() == 404
        @Suppress("UNCHECKED_CAST")
        movimientos = runCatching {
            // Takes the "results" entry of the paged response. If it is missing or is not a list
            // of maps, the safe cast yields null and the list becomes empty.
            withContext(Dispatchers.IO) { ApiClient.api.getGenericList("${apiBaseUrl()}/finanzas/movimientos/?monedero=$monederoId").body()?.get("results") }
        }.getOrNull() as? List<Map<String, Any?>> ?: emptyList()
    }
    // Both tabs have no sub-tabs. The second label is also what the content block compares
    // against, so both sides use the same localized string.
    val tabs = listOf(stringResource(R.string.label_movimientos), stringResource(R.string.label_recurrentes)).map { it to emptyList<String>() }
    val title = monedero?.alias ?: stringResource(R.string.title_monedero_detail)
    // The content block gets the selected main tab as main. The second tab returns early with its
    // own list, and any other value falls through to the balance view.
    DepartmentDetailScreen("monedero", monederoId, title, tabs, onBack, onEdit) { main, _ ->
        if (main == tabs[1].first) {
            // Recurring cobros and pagos are fetched by this wallet's id instead of being taken
            // from the movements loaded above.
            RecordListTab("cobropago", { ApiClient.api.getCobrosPagosByMonedero(monederoId) })
            return@DepartmentDetailScreen
        }
        ScrollingTab {
            if (notFound) Text(stringResource(R.string.msg_monedero_not_found), color = Abior.textMuted)
            monedero?.let { m ->
                Text(stringResource(R.string.label_saldo_actual), color = Abior.textMuted, fontSize = 12.sp)
                // A missing balance is shown as 0.0 rather than hidden.
                Text(formatMoney(m.saldo ?: 0.0), color = Abior.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                // The form exists only once the wallet has loaded. Its callback bumps refresh,
                // which reloads both the balance and the movements.
                OperacionForm(m) { refresh++ }
            }
            Spacer(Modifier.height(12.dp))
            // Also shown while loading and after a failed load, because both leave the list empty.
            if (movimientos.isEmpty()) Text(stringResource(R.string.empty_sin_movimientos), color = Abior.textMuted, fontSize = 13.sp)
            movimientos.forEach { mv ->
                val signo = if (mv["tipo"] == "pago" || mv["tipo"] == "retiro") -1 else 1
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                    Text(mv["alias"] as? String ?: "", Modifier.weight(1f), color = Abior.textPrimary, fontSize = 14.sp)
                    // A monto that is not a Number (missing, or sent as text) shows as 0, because
                    // the safe cast fails.
                    Text(formatMoney(signo * ((mv["monto"] as? Number)?.toDouble() ?: 0.0)), color = Abior.textSecondary, fontSize = 14.sp)
                }
            }
        }
    }
}

/** The chosen operation's form over wallet [m]; [onSaved] reloads the balance after each success. */
@Composable
private fun OperacionForm(m: MonederoDto, onSaved: () -> Unit) {
    // The scope is tied to this form, so a save still running is cancelled if the form leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Built inside composition because each entry resolves its labels through stringResource.
    val ops = operaciones()
    // Holds the apiTipo of the selected operation and starts at the first entry, "deposito". It
    // always equals some entry's apiTipo, so the first call on the next line cannot throw.
    var op by remember { mutableStateOf(ops.first().apiTipo) }
    val config = ops.first { it.apiTipo == op }
    val isTransfer = op == "transferencia"
    // Each field is kept as its own MutableState, not as a plain var, so the same holders can be
    // handed to guardarMovimiento and changed there.
    val alias = remember { mutableStateOf("") }
    val monto = remember { mutableStateOf("") }
    val descBreve = remember { mutableStateOf("") }
    val esRecurrente = remember { mutableStateOf(false) }
    // The default must be one of the FRECUENCIAS keys for its chip to appear selected.
    val frecuencia = remember { mutableStateOf("mensual") }
    val cada = remember { mutableStateOf("1") }
    // Today's date in ISO yyyy-MM-dd form, the same format sent as fecha_inicio and as fecha for
    // one-off entries.
    val fechaInicio = remember { mutableStateOf(LocalDate.now().toString()) }
    val fechaFin = remember { mutableStateOf("") }
    val dia1 = remember { mutableStateOf("") }
    val dia2 = remember { mutableStateOf("") }
    // The target wallet for a transfer. It stays chosen when the user switches to another
    // operation and back.
    val destino = remember { mutableStateOf<MonederoDto?>(null) }
    val isSaving = remember { mutableStateOf(false) }
    val successMsg = remember { mutableStateOf<String?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    var otros by remember { mutableStateOf<List<MonederoDto>>(emptyList()) }
    // Loads candidate targets each time the transfer chip is selected. The current wallet is
    // filtered out, so a wallet cannot be picked as its own target. A failed load gives an empty
    // list.
    LaunchedEffect(isTransfer) {
        if (isTransfer) otros = runCatching { withContext(Dispatchers.IO) { fetchMonederos().body()?.results } }.getOrNull().orEmpty().filter { it.id != m.id }
    }
    // Resolved here because stringResource is composable and cannot be called from onClick or the
    // coroutine. The indices are used below: 0 transfer done, 1 save error, 2 saved, 3 connection
    // error, 4 invalid amount, 5 no target, 6 missing start date, 7 missing quincenal days.
    val msgs = listOf(R.string.msg_transferencia_registrada, R.string.msg_error_save, R.string.msg_registrado, R.string.msg_error_connection,
        R.string.msg_monto_invalido, R.string.msg_selecciona_destino, R.string.msg_fecha_inicio_requerida, R.string.msg_quincenal_dias_requeridos)
        .map { stringResource(it) }

    // Switching operation clears both messages but keeps what was typed into the fields.
    Row(Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        ops.forEach { o ->
            FilterChip(op == o.apiTipo, { op = o.apiTipo; successMsg.value = null; errorMsg.value = null }, { Text(o.title, fontSize = 12.sp) },
                leadingIcon = { Icon(o.icon, null, Modifier.padding(0.dp)) })
        }
    }
    // The subtitle of the selected operation, taken from config.
    Text(config.subtitle, color = Abior.textMuted, fontSize = 12.sp)
    Field(alias, stringResource(R.string.field_concepto))
    Field(monto, stringResource(R.string.field_monto))
    Field(descBreve, stringResource(R.string.field_nota_opcional))
    if (isTransfer) {
        Text(stringResource(R.string.label_monedero_destino), color = Abior.textSecondary, fontSize = 13.sp)
        // Shown while the list is still loading as well as when the user has no other wallet.
        if (otros.isEmpty()) Text(stringResource(R.string.empty_no_otros_monederos), color = Abior.textMuted, fontSize = 12.sp)
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Chips are matched by id, so a reloaded list still shows the earlier choice as
            // selected.
            otros.forEach { o -> FilterChip(destino.value?.id == o.id, { destino.value = o }, { Text(o.alias, fontSize = 12.sp) }) }
        }
    }
    // Only cobro and pago have recurrence. For the other operations the switch is hidden, and its
    // value is ignored when saving.
    if (config.allowRecurrence) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.label_recurrente), Modifier.weight(1f), color = Abior.textPrimary)
            Switch(esRecurrente.value, { esRecurrente.value = it })
        }
        if (esRecurrente.value) {
            Text(stringResource(R.string.label_frecuencia), color = Abior.textSecondary, fontSize = 13.sp)
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                FRECUENCIAS.forEach { (key, label) -> FilterChip(frecuencia.value == key, { frecuencia.value = key }, { Text(stringResource(label), fontSize = 12.sp) }) }
            }
            Field(cada, stringResource(R.string.field_cada_periodos))
            Field(fechaInicio, stringResource(R.string.field_fecha_inicio))
            Field(fechaFin, stringResource(R.string.field_fecha_fin))
            // The two day-of-month fields exist only for the "quincenal" frequency, and validation
            // requires both only then.
            if (frecuencia.value == "quincenal") {
                Field(dia1, stringResource(R.string.field_dia1_mes))
                Field(dia2, stringResource(R.string.field_dia2_mes))
            }
        }
    }
    successMsg.value?.let { Text(it, color = Abior.accentSuccess, fontSize = 13.sp) }
    errorMsg.value?.let { Text(it, color = Abior.accentDanger, fontSize = 13.sp) }
    // The checks run in a fixed order and show only the first failure.
    Button(
        onClick = {
            successMsg.value = null
            val montoNum = monto.value.toDoubleOrNull()?.takeIf { it > 0 }
            val recurrente = config.allowRecurrence && esRecurrente.value
            errorMsg.value = when {
                // Amounts that do not parse or are not positive are rejected. For example, "abc",
                // "0" and "-5" all give msgs[4], while "12.5" passes.
                montoNum == null -> msgs[4]
                // A transfer needs a target chosen from the chips.
                isTransfer && destino.value == null -> msgs[5]
                // The start date is checked only for being blank, not for being a valid date.
                recurrente && fechaInicio.value.isBlank() -> msgs[6]
                // For example, recurring quincenal with dia1 "1" and dia2 blank stops here with
                // msgs[7].
                recurrente && frecuencia.value == "quincenal" && (dia1.value.isBlank() || dia2.value.isBlank()) -> msgs[7]
                else -> null
            }
            if (errorMsg.value != null) return@Button
            isSaving.value = true
            scope.launch {
                // Cobro and pago are posted directly, as one record that is either one-off or
                // recurring.
                if (op == "cobro" || op == "pago") {
                    // A recurring body adds the schedule. A "cada" that does not parse becomes 1,
                    // so "abc" sends 1. A blank end date is sent as null, and day fields that do
                    // not parse are sent as null. A one-off body carries only today's date as
                    // "fecha".
                    val body = mapOf("alias" to alias.value, "tipo" to op, "monto" to montoNum, "monedero" to m.id, "emprendimiento" to m.emprendimiento,
                        "desc_breve" to descBreve.value, "es_recurrente" to recurrente, "activo" to true) +
                        if (recurrente) mapOf("frecuencia" to frecuencia.value, "cada" to (cada.value.toIntOrNull() ?: 1), "fecha_inicio" to fechaInicio.value,
                            "fecha_fin" to fechaFin.value.ifBlank { null }, "dia_1" to dia1.value.toIntOrNull(), "dia_2" to dia2.value.toIntOrNull())
                        else mapOf("fecha" to LocalDate.now().toString())
                    // The request runs on the IO dispatcher. An exception becomes a null response,
                    // which is treated as a connection error below.
                    val resp = runCatching { withContext(Dispatchers.IO) { if (op == "cobro") enviarCobro(ApiClient.api, body) else enviarPago(ApiClient.api, body) } }.getOrNull()
                    when {
                        // No response at all, for example a network failure.
                        resp == null -> errorMsg.value = msgs[3]
                        // On success only the concept, amount and note are cleared. The recurrence
                        // settings stay for the next entry.
                        resp.isSuccessful -> { successMsg.value = msgs[2]; alias.value = ""; monto.value = ""; descBreve.value = "" }
                        else -> errorMsg.value = msgs[1]
                    }
                    // Reset on every outcome of this branch, which re-enables the button.
                    isSaving.value = false
                } else {
                    // Depósito, retiro and transfer are handled by guardarMovimiento. It receives
                    // the form's state holders and the four outcome messages and reports through
                    // them instead of returning a result.
                    guardarMovimiento(isTransfer, montoNum, m.id, m.alias, alias, destino, monto, descBreve, config, esRecurrente, frecuencia, cada,
                        fechaInicio, fechaFin, dia1, dia2, isSaving, successMsg, errorMsg, msgs[0], msgs[1], msgs[2], msgs[3])
                }
                // successMsg was cleared at the start of the click, so it is non-null here only if
                // this save succeeded. A message from an earlier save cannot trigger a reload.
                if (successMsg.value != null) onSaved()
            }
        },
        enabled = !isSaving.value,
        modifier = Modifier.padding(vertical = 8.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
    ) { Text(stringResource(R.string.action_registrar)) }
}

/**
 * A full-width, single-line text field that writes every keystroke straight into the given state.
 */
@Composable
private fun Field(state: MutableState<String>, label: String) =
    OutlinedTextField(state.value, { state.value = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
