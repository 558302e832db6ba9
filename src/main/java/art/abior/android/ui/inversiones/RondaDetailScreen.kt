/*
 * Shows one ronda over three tabs and lets the user add aportaciones, emit pending acciones and
 * pick the acción the ronda emits. The outer LaunchedEffect loads the ronda map and derives
 * entidadId from it. Each tab has its own effects and remembered state, and the Aportaciones tab
 * waits on entidadId to load the entidad's socios. refreshKey is a shared MutableState: the
 * suspend jobs receive the state object itself, and any change to it reruns both the ronda load
 * and the Aportaciones load. Tab state lives inside the when branches, so leaving a tab forgets it
 * and returning to it refetches.
 */
package art.abior.android.ui.inversiones

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.DepartmentDetailScreen
import art.abior.android.ui.shared.DetailFieldsCard
import art.abior.android.ui.shared.LocalOnSearchResultClick
import art.abior.android.ui.shared.ScrollingTab
import art.abior.android.ui.shared.recordFields
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A ronda over its [RondaTab]s: Aportaciones (its fields, the aportaciones with "+" to add one,
 * emitting the pending acciones, and its compromisos), Acciones (the acción it emits, chosen among
 * the entidad's) and Casos (the casos it funds). Every record opens through the router.
 */
@Composable
fun RondaDetailScreen(rondaId: String, onBack: () -> Unit, onEdit: () -> Unit = {}) {
    val api = ApiClient.api
    val open = LocalOnSearchResultClick.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Kept as a MutableState object rather than a delegated var, so that it can be handed to
    // emitirAccionesPendientesJob and crearAportacionJob.
    val refreshKey = remember { mutableStateOf(0) }
    var ronda by remember { mutableStateOf<Map<String, Any>>(emptyMap()) }
    val entidadId = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(rondaId, refreshKey.value) {
        // A failure or a null body yields an empty map, so the title falls back to "", the fields
        // card is empty and entidadId becomes null.
        ronda = runCatching { withContext(Dispatchers.IO) { rondaRequest(api, rondaId) }.body() }.getOrNull().orEmpty()
        entidadId.value = ronda["entidad"] as? String
    }
    DepartmentDetailScreen("ronda", rondaId, ronda["alias"] as? String ?: "", RondaTab.entries.map { it.label to emptyList() }, onBack, onEdit) { main, _ ->
        when (RondaTab.entries.first { it.label == main }) {
            RondaTab.Aportaciones -> {
                val crearAportacion = remember { mutableStateOf(false) }
                var aportaciones by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
                var compromisos by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
                var socios by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
                // Also keyed on entidadId, so the socios list loads once the ronda, and with it
                // the entidad, has arrived.
                LaunchedEffect(refreshKey.value, entidadId.value) {
                    // One runCatching covers all three calls in order, so an exception in an
                    // earlier call leaves the later lists unchanged.
                    runCatching {
                        aportaciones = withContext(Dispatchers.IO) { aportacionesResponse(api, rondaId, "no-cache") }.body()?.results.orEmpty()
                            .map { it.id to "${it.socioAlias ?: it.descripcion ?: ""} · ${it.monto ?: 0.0}" }
                        compromisos = withContext(Dispatchers.IO) { api.getCompromisosByRonda(rondaId, "no-cache") }.body()?.results.orEmpty()
                            .map { (it["id"] as? String).orEmpty() to (it["alias"] as? String ?: it["socio_alias"] as? String ?: "Compromiso") }
                        // Without an entidad, socios are not fetched.
                        val ent = entidadId.value ?: return@runCatching
                        socios = withContext(Dispatchers.IO) { sociosResponse(api, ent) }.body()?.results.orEmpty().map { it.id to it.alias }
                    }
                }
                ScrollingTab {
                    DetailFieldsCard(recordFields(ronda))
                    Spacer(Modifier.height(8.dp))
                    Button(onClick = { scope.launch { emitirAccionesPendientesJob(context, rondaId, refreshKey) } }) { Text("Emitir acciones pendientes") }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Aportaciones", Modifier.weight(1f), color = Abior.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        IconButton(onClick = { crearAportacion.value = true }) { Icon(Icons.Filled.Add, "Nueva aportación", tint = Abior.accentPrimary) }
                    }
                    RecordRows(aportaciones) { open("aportacion", it) }
                    if (compromisos.isNotEmpty()) Text("Compromisos", color = Abior.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    RecordRows(compromisos) { open("compromiso", it) }
                }
                // The body sends a missing socio or entidad as "" rather than leaving the key out.
                if (crearAportacion.value) MontoDialog("Nueva aportación", "", socios, onDismiss = { crearAportacion.value = false }) { monto, socio ->
                    val body = mapOf("ronda" to rondaId, "socio" to socio.orEmpty(), "monto" to monto, "entidad" to entidadId.value.orEmpty())
                    scope.launch { crearAportacionJob(context, body, crearAportacion, refreshKey) }
                }
            }
            RondaTab.AccionesEmitidas -> {
                val opciones = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
                LaunchedEffect(entidadId.value) { loadAccionesOptions(entidadId, opciones) }
                ScrollingTab {
                    // Shows "ninguna" when the ronda has no accion_emitida and also while the
                    // options, or a matching one, are missing.
                    Text("Acción emitida: ${opciones.value.firstOrNull { it.first == ronda["accion_emitida"] }?.second ?: "ninguna"}",
                        Modifier.padding(vertical = 8.dp), color = Abior.textPrimary, fontSize = 14.sp)
                    RecordRows(opciones.value) { accionId ->
                        scope.launch {
                            // A tap sets accion_emitida. On success refreshKey is bumped, so the
                            // ronda reloads and this label updates. On failure the toast shows the
                            // first 200 characters of the error body, or "Error" when there is no
                            // error body or the call threw.
                            val r = runCatching { withContext(Dispatchers.IO) { updateRondaCall(api, rondaId, mapOf("accion_emitida" to accionId)) } }.getOrNull()
                            if (r?.isSuccessful == true) refreshKey.value++
                            else Toast.makeText(context, r?.errorBody()?.string()?.take(200) ?: "Error", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
            RondaTab.CasosAsignados -> {
                var casos by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
                // Keyed on rondaId only, so changes to refreshKey don't refetch the casos.
                LaunchedEffect(rondaId) {
                    casos = runCatching { withContext(Dispatchers.IO) { api.getAsignacionesRondaCaso("", rondaId, "") }.body()?.results }.getOrNull()
                        .orEmpty().map { it.casoInversion to "${it.casoAlias ?: it.casoInversion} · ${it.montoAsignado}" }
                }
                ScrollingTab { RecordRows(casos) { open("casoinversion", it) } }
            }
        }
    }
}

/** Plain (id, text) rows, each tapping [onClick] with its id. */
@Composable
private fun RecordRows(rows: List<Pair<String, String>>, onClick: (String) -> Unit) {
    Column {
        rows.forEach { (id, text) ->
            Text(text, Modifier.fillMaxWidth().clickable { onClick(id) }.padding(vertical = 10.dp), color = Abior.textPrimary, fontSize = 14.sp)
        }
    }
}
