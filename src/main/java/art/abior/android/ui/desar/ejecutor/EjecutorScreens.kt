/*
 * Shows the AI agent executions fetched from the server as a list, and shows one execution in a
 * detail view that re-reads it while it is active and offers actions based on its status. The list
 * screen loads once per refreshKey value and passes a row's "id" to onItemClick. The detail screen
 * keys its polling on ejecucionId and stops once the status leaves the active set. Both screens
 * work on untyped Map<String, Any?> responses, read fields with safe casts and fall back to
 * placeholders. A shared busy flag disables every action button while an action runs.
 */
package art.abior.android.ui.desar.ejecutor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.BuildConfig
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// ════════════════════════════════════════════════════════════════════
//  EjecutorListScreen / EjecucionRow / EjecucionDetailScreen
//  Lista de ejecuciones de agentes AI + detalle con acciones retry/resume.
// ════════════════════════════════════════════════════════════════════

@Composable
fun EjecutorListScreen(
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onItemClick: (String) -> Unit = {},
    refreshKey: Int = 0,
) {
    // Kept with remember, so the list survives recomposition but is rebuilt if the composable
    // leaves and re-enters composition.
    var items by remember { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }

    // Keyed on refreshKey, so a caller that changes the value cancels any running fetch and starts
    // a new one.
    LaunchedEffect(refreshKey) {
        isLoading = true
        try {
            val resp = withContext(Dispatchers.IO) { fetchEjecutorList() }
            // A non-successful response leaves items unchanged, so a failed refresh keeps showing
            // the previous list.
            if (resp.isSuccessful) {
                @Suppress("UNCHECKED_CAST")
                val raw = (resp.body() as? Map<String, Any?>)?.get("results") as? List<Map<String, Any?>>
                items = raw ?: emptyList()
            }
        } catch (e: Exception) {}
        // Runs whether the request succeeded, failed or threw, because the catch above swallows
        // every Exception; the user then sees either the old list or the empty message.
        isLoading = false
    }

    Column(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Abior.textSecondary)
            }
            Text("Ejecutor de Agentes AI", color = Abior.textPrimary, fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            NotificationBellAuto()
        }

        when {
            // Loading is checked first, so a refresh shows the spinner even when items from an
            // earlier load exist.
            isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
            items.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                Text("Sin ejecuciones aun.\nAsigna un Quehacer o Paso a un Agente con fechajecu.",
                    color = Abior.textMuted, fontSize = 14.sp)
            }
            else -> LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                // No key is given, so rows are tracked by position in the list.
                items(items) { item ->
                    EjecucionRow(item) {
                        // A missing id becomes "" and the click is ignored; a non-String id is
                        // turned into text with toString().
                        val id = item["id"]?.toString().orEmpty()
                        if (id.isNotBlank()) onItemClick(id)
                    }
                }
            }
        }
    }
}

@Composable
fun EjecucionRow(item: Map<String, Any?>, onClick: () -> Unit) {
    // Each field is read with a safe cast, so a missing or non-String value falls back to the
    // placeholder instead of throwing.
    val agente = (item["agente_alias"] as? String) ?: "(agente)"
    val model  = (item["target_model"] as? String) ?: ""
    val status = (item["status"] as? String) ?: "—"
    // A missing modo becomes "", so the subtitle then ends with a bare " · ".
    val modo   = ((item["modo"] as? String) ?: "").uppercase()
    val when_  = (item["fechajecu"] as? String).orEmpty()

    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
            .clip(RoundedCornerShape(12.dp)).background(Abior.bgElevated)
            .clickable(onClick = onClick).padding(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .size(40.dp).clip(RoundedCornerShape(20.dp))
                .background(Abior.accentPrimary.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Outlined.SmartToy, null, tint = Abior.accentPrimary) }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(agente, color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text("$model · $modo", color = Abior.textSecondary, fontSize = 12.sp)
            Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                StatusBadge(status)
                Spacer(Modifier.width(6.dp))
                // Trims a timestamp to minutes and drops the date/time separator, e.g.
                // "YYYY-MM-DDTHH:MM:SS" becomes "YYYY-MM-DD HH:MM"; a shorter string is kept
                // whole.
                Text(when_.take(16).replace('T', ' '), color = Abior.textMuted, fontSize = 11.sp)
            }
        }
    }
}

@Composable
private fun StatusBadge(status: String) {
    // Any status not listed here, such as "pendiente" or "reservado", uses the accent colour; the
    // background is the same colour at 18% alpha.
    val color = when (status) {
        "completado"             -> Color(0xFF4CAF50)
        "fallido"                -> Color(0xFFE53935)
        "cancelado"              -> Color(0xFF9E9E9E)
        "en_espera_autorizacion" -> Color(0xFFFF9800)
        "streaming", "en_curso"  -> Color(0xFF2196F3)
        else                     -> Abior.accentPrimary
    }
    Box(
        modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(color.copy(alpha = 0.18f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
    ) { Text(status, color = color, fontSize = 10.sp, fontWeight = FontWeight.Medium) }
}

@Composable
fun EjecucionDetailScreen(
    ejecucionId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
) {
    // The MutableState holders are kept as values so they can be handed to forceEjecucion and
    // cancelEjecucion, while the delegated vars below read and write the same state.
    val ejecState = remember { mutableStateOf<Map<String, Any?>?>(null) }
    var ejec by ejecState
    var isLoading by remember { mutableStateOf(true) }
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    var errorMsg by errorState
    val scope = rememberCoroutineScope()

    // Keyed on ejecucionId; leaving the screen cancels the loop at its next suspension point.
    LaunchedEffect(ejecucionId) {
        isLoading = true
        // Poll cada 3s mientras sea activo
        while (true) {
            try {
                val resp = withContext(Dispatchers.IO) {
                    ApiClient.api.getByUrl("${BuildConfig.API_BASE_URL}/api/desar/ejecuciones/$ejecucionId/")
                }
                // A failed request keeps the previous ejec, so a temporary error does not blank
                // the screen.
                if (resp.isSuccessful) ejec = resp.body()
            } catch (e: Exception) {}
            // Cleared after the first attempt only matters once; later polls update the content
            // without showing the spinner again.
            isLoading = false
            val s = ejec?.get("status") as? String
            // For example, "en_curso" repeats the request every 3000 ms, while "completado" ends
            // the loop after this read. If the first fetch fails, s is null and the loop stops
            // without retrying, which leaves "Ejecucion no encontrada."
            val activo = s in listOf("pendiente", "reservado", "en_curso", "streaming", "en_espera_autorizacion")
            if (!activo) break
            delay(3000)
        }
    }

    Column(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Abior.textSecondary)
            }
            Text("Ejecucion", color = Abior.textPrimary, fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            NotificationBellAuto()
        }

        when {
            // The spinner shows only until the first poll attempt finishes.
            isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
            ejec == null -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                Text("Ejecucion no encontrada.", color = Abior.textMuted)
            }
            else -> {
                // Non-null because the branch above handles null. The value is copied to e, so the
                // whole body reads one snapshot.
                val e = ejec!!
                val status = (e["status"] as? String) ?: "?"
                Column(
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)
                ) {
                    // Header status + agente + modelo
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        StatusBadge(status)
                        Spacer(Modifier.width(8.dp))
                        Text((e["agente_alias"] as? String) ?: "",
                            color = Abior.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    }
                    // target_model is interpolated without a cast, so a missing key prints "null".
                    Text("${e["target_model"]} · ${(e["modo"] as? String)?.uppercase().orEmpty()}",
                        color = Abior.textSecondary, fontSize = 12.sp)

                    Spacer(Modifier.height(16.dp))

                    // Retry is offered only for "pendiente".
                    if (status == "pendiente") {
                        Button(
                            onClick = {
                                busy = true; errorMsg = null
                                scope.launch {
                                    // Launched in the composition's scope, so leaving the screen
                                    // cancels the request.
                                    try {
                                        val r = withContext(Dispatchers.IO) {
                                            ApiClient.api.ejecucionRetry(ejecucionId, emptyMap())
                                        }
                                        if (r.isSuccessful) {
                                            // The status is changed locally on a fresh copy, so
                                            // Compose sees a new value and swaps the buttons at
                                            // once. Since "reservado" is an active status and the
                                            // loop is still polling, its next read replaces this
                                            // with the server's status.
                                            ejec = (ejec?.toMutableMap() ?: mutableMapOf()).apply { this["status"] = "reservado" }
                                        } else errorMsg = "Error: ${r.code()}"
                                    } catch (ex: Exception) { errorMsg = ex.message }
                                    // Reached after success, HTTP error or exception alike,
                                    // because the catch above swallows the exception, so the
                                    // buttons are always re-enabled.
                                    busy = false
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !busy,
                        ) { Text("Reintentar", fontSize = 13.sp) }
                    }

                    // Resume is offered while waiting for authorization and in the two states
                    // before running; on success the status is shown as "en_curso".
                    if (status in listOf("pendiente", "reservado", "en_espera_autorizacion")) {
                        Spacer(Modifier.height(8.dp))
                        OutlinedButton(
                            onClick = {
                                busy = true; errorMsg = null
                                scope.launch {
                                    try {
                                        val r = withContext(Dispatchers.IO) {
                                            ApiClient.api.ejecucionResume(ejecucionId)
                                        }
                                        if (r.isSuccessful) {
                                            // Same local copy-and-replace as for retry; the poll
                                            // loop keeps running because "en_curso" is active.
                                            ejec = (ejec?.toMutableMap() ?: mutableMapOf()).apply { this["status"] = "en_curso" }
                                        } else errorMsg = "Error: ${r.code()}"
                                    } catch (ex: Exception) { errorMsg = ex.message }
                                    busy = false
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !busy,
                        ) { Text("Reanudar (después de aprobar/rechazar)", fontSize = 13.sp) }
                    }

                    // Force runs a pending or failed one now; cancel stops one still active.
                    if (status in listOf("pendiente", "fallido")) {
                        Spacer(Modifier.height(8.dp))
                        // This lambda sets busy but never clears it, so the buttons stay disabled
                        // until something writing through busyState resets it.
                        Button(onClick = { busy = true; errorMsg = null; scope.launch { forceEjecucion(ejecucionId, ejecState, errorState, busyState) } },
                            modifier = Modifier.fillMaxWidth(), enabled = !busy) { ForceRunButtonContent() }
                    }
                    // This list matches the poll loop's active set, so cancel is shown exactly
                    // while the screen keeps polling.
                    if (status in listOf("pendiente", "reservado", "en_curso", "streaming", "en_espera_autorizacion")) {
                        Spacer(Modifier.height(8.dp))
                        OutlinedButton(onClick = { busy = true; errorMsg = null; scope.launch { cancelEjecucion(ejecucionId, ejecState, errorState, busyState) } },
                            modifier = Modifier.fillMaxWidth(), enabled = !busy) { CancelButtonContent() }
                    }

                    // Cleared when any action starts; an exception whose message is null also
                    // leaves nothing shown.
                    errorMsg?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = Color(0xFFE53935), fontSize = 12.sp)
                    }

                    Spacer(Modifier.height(20.dp))
                    // Métricas
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                        // A JSON number of any type is shown as an Int; a missing or non-numeric
                        // value shows "—".
                        StatItem("Tokens in",  "${(e["tokens_in_total"] as? Number)?.toInt() ?: "—"}")
                        StatItem("Tokens out", "${(e["tokens_out_total"] as? Number)?.toInt() ?: "—"}")
                        // Missing values default to 1 and 3, e.g. {"intento": 2} shows "2/3".
                        StatItem("Intento",    "${(e["intento"] as? Number)?.toInt() ?: 1}/${(e["intento_max"] as? Number)?.toInt() ?: 3}")
                    }

                    // Output
                    val live = (e["output_streaming"] as? String).orEmpty()
                    val final = (e["output_texto"] as? String).orEmpty()
                    // The section is hidden only when both texts are blank.
                    if (live.isNotBlank() || final.isNotBlank()) {
                        Spacer(Modifier.height(20.dp))
                        Text("Output", color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(4.dp))
                        Box(
                            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                                .background(Abior.bgElevated).padding(12.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // Final output wins over streamed output: with output_texto "done" and
                            // output_streaming "do", "done" is shown; while output_texto is blank,
                            // the partial text refreshed by each poll is shown.
                            Text(if (final.isNotBlank()) final else live, color = Abior.textSecondary, fontSize = 13.sp)
                        }
                    }

                    val err = (e["error_mensaje"] as? String).orEmpty()
                    // Shown below the output for any status, independent of the action buttons.
                    if (err.isNotBlank()) {
                        Spacer(Modifier.height(20.dp))
                        Text("Error", color = Color(0xFFE53935), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Text(err, color = Color(0xFFE53935), fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

@Composable
private fun RowScope.StatItem(label: String, value: String) {
    // weight(1f) needs RowScope, and each item gets an equal share of the row, so the three
    // metrics split the width evenly.
    Column(modifier = Modifier.weight(1f).padding(end = 8.dp)) {
        Text(label, color = Abior.textMuted, fontSize = 11.sp)
        Text(value, color = Abior.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}
