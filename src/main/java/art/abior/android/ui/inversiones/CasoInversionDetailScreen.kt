/*
 * Shows one investment case under two tabs. The case record and its summary are loaded as generic
 * maps, in one effect keyed on localRefreshKey. Every action, from publishing to assigning or
 * editing a plan, ronda or aportación, ends by bumping that key, which reloads these maps and the
 * Fondeos data. CasoFondeos renders the rondas from the summary, fetches their aportaciones and
 * the entity's socios, and keeps its own editors open or closed through shared state holders.
 * MontoDialog is the one amount editor used by every dialog here, with an optional list of choices
 * and an optional delete.
 */
package art.abior.android.ui.inversiones

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.DepartmentDetailScreen
import art.abior.android.ui.shared.DetailFieldsCard
import art.abior.android.ui.shared.ScrollingTab
import art.abior.android.ui.shared.recordFields
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A caso de inversión: Resumen (its fields and financial summary, publishing it, its emprendimientos
 * and their amounts) and Fondeos (the rondas funding it, each with its aportaciones: create, edit and
 * delete them; edit or remove a ronda's assignment; open a new ronda for the caso).
 */
@Composable
fun CasoInversionDetailScreen(
    casoId: String,
    onBack: () -> Unit,
    onEdit: () -> Unit = {},
    onAsignarEmprendimientos: () -> Unit = {},
    onRondaClick: (String) -> Unit = {},
) {
    val api = ApiClient.api
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Shared with CasoFondeos and the action helpers. Incrementing it reruns the loads here and in
    // CasoFondeos.
    val localRefreshKey = remember { mutableStateOf(0) }
    // True while the dialog that assigns a plan to this case is open.
    val asignarPlan = remember { mutableStateOf(false) }
    // The plan assignment row that was tapped. While it is non-null, its edit dialog is shown.
    val editarPlan = remember { mutableStateOf<Map<String, Any>?>(null) }
    var caso by remember { mutableStateOf<Map<String, Any>>(emptyMap()) }
    var resumen by remember { mutableStateOf<Map<String, Any>>(emptyMap()) }
    // Both fetches sit in one runCatching. If the case request throws, the summary is not fetched
    // and both maps keep their previous values. A null body becomes an empty map.
    LaunchedEffect(casoId, localRefreshKey.value) {
        runCatching {
            caso = withContext(Dispatchers.IO) { casoInversionRequest(api, casoId) }.body().orEmpty()
            resumen = withContext(Dispatchers.IO) { fetchCasoResumen(api, casoId) }.body().orEmpty()
        }
    }
    // The main tab is later compared against the literal "Resumen", so the two strings must stay
    // equal.
    val tabs = listOf("Resumen" to emptyList<String>(), "Fondeos" to emptyList())
    DepartmentDetailScreen("casoinversion", casoId, caso["alias"] as? String ?: "", tabs, onBack, onEdit) { main, _ ->
        if (main == "Resumen") ScrollingTab {
            // The case fields come first. Then the summary is added without its "caso", "alias",
            // "status" and "monto_presupuesto" keys.
            DetailFieldsCard(recordFields(caso) + recordFields(resumen - setOf("caso", "alias", "status", "monto_presupuesto")))
            Spacer(Modifier.height(12.dp))
            // Hidden once the status is "publicado". The request sends the case's audience, or
            // "privado" when there is none.
            if (caso["status"] != "publicado") Button(onClick = {
                scope.launch {
                    val r = runCatching { withContext(Dispatchers.IO) { publicarCasoInversionRequest(casoId, caso["audience"] as? String ?: "privado") } }.getOrNull()
                    // Shows the server's error text cut to 200 characters, or "Error" when there
                    // was no response at all. The refresh that follows runs whatever the outcome.
                    Toast.makeText(context, if (r?.isSuccessful == true) "Caso publicado" else r?.errorBody()?.string()?.take(200) ?: "Error", Toast.LENGTH_SHORT).show()
                    localRefreshKey.value++
                }
            }) { Text("Publicar") }
            OutlinedButton(onClick = onAsignarEmprendimientos) { Text("Asignar emprendimientos") }
            @Suppress("UNCHECKED_CAST")
            (resumen["emprendimientos"] as? List<Map<String, Any?>>).orEmpty().forEach { a ->
                Text("${a["emprendimiento_alias"] ?: a["emprendimiento"]}: ${a["monto_asignado"]}", Modifier.padding(vertical = 4.dp),
                    color = Abior.textPrimary, fontSize = 13.sp)
            }
            OutlinedButton(onClick = { asignarPlan.value = true }) { Text("Asignar plan") }
            @Suppress("UNCHECKED_CAST")
            (resumen["planes"] as? List<Map<String, Any>>).orEmpty().forEach { a ->
                Text("${a["plan_alias"] ?: a["plan"]}: ${a["monto_asignado"]}", Modifier.fillMaxWidth().clickable { editarPlan.value = a }.padding(vertical = 6.dp),
                    color = Abior.textPrimary, fontSize = 13.sp)
            }
        } else CasoFondeos(casoId, caso, resumen, localRefreshKey, onRondaClick)
    }
    // The plan list is remembered only while the dialog is shown, so each opening loads it again
    // once.
    if (asignarPlan.value) {
        var planes by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
        LaunchedEffect(Unit) { planes = runCatching { withContext(Dispatchers.IO) { fetchPlanes() }.body()?.results }.getOrNull().orEmpty().map { it.id to it.alias } }
        // Guardar is enabled only after a plan chip is picked. The create helper is handed the
        // dialog flag and the reload key.
        MontoDialog("Asignar plan", "", planes, onDismiss = { asignarPlan.value = false }) { monto, plan ->
            scope.launch { createAsignacionCasoPlan(context, mapOf("caso_inversion" to casoId, "plan" to plan, "monto_asignado" to monto), asignarPlan, localRefreshKey) }
        }
    }
    // An assignment without a string id shows no dialog.
    editarPlan.value?.let { a ->
        val id = a["id"] as? String ?: return@let
        // The current amount seeds the field through Number.toString, so 1500.0 appears as
        // "1500.0".
        MontoDialog("Monto asignado al plan", (a["monto_asignado"] as? Number)?.toString().orEmpty(), null, onDismiss = { editarPlan.value = null },
            onDelete = { scope.launch { eliminarAsignacionPlan(context, id, editarPlan, localRefreshKey) } }) { monto, _ ->
            scope.launch { editarAsignacionPlan(context, id, mapOf("monto_asignado" to monto), editarPlan, localRefreshKey) }
        }
    }
}

/** The Fondeos tab: the rondas assigned to the caso with their aportaciones, and their dialogs. */
@Composable
private fun CasoFondeos(
    casoId: String,
    caso: Map<String, Any>,
    resumen: Map<String, Any>,
    localRefreshKey: MutableState<Int>,
    onRondaClick: (String) -> Unit,
) {
    // Shares localRefreshKey with the parent. Every change made here bumps it, which reloads the
    // summary that feeds asignaciones.
    val api = ApiClient.api
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    @Suppress("UNCHECKED_CAST")
    val asignaciones = (resumen["rondas"] as? List<Map<String, Any?>>).orEmpty()
    // Used for display and in new ronda assignments. It defaults to "MXN" when the case has no
    // currency.
    val moneda = caso["moneda"] as? String ?: "MXN"
    // Maps a ronda id to whether it is expanded. A missing entry counts as collapsed.
    val expandedRondas = remember { mutableStateMapOf<String, Boolean>() }
    // Maps a ronda id to its aportaciones and is filled by the effect below.
    val aportaciones = remember { mutableStateMapOf<String, List<Map<String, Any?>>>() }
    var sociosMap by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val editarAportacion = remember { mutableStateOf<Map<String, Any?>?>(null) }
    val editarAsignacionRonda = remember { mutableStateOf<Map<String, Any?>?>(null) }
    val crearAportacionAbierto = remember { mutableStateOf(false) }
    // The ronda whose plus button opened the new-aportación dialog. It becomes the "ronda" field
    // of the body.
    val crearAportacionRondaPreset = remember { mutableStateOf<String?>(null) }
    var abrirRonda by remember { mutableStateOf(false) }
    val asignarRonda = remember { mutableStateOf(false) }
    // Passed to the action helpers so they can trigger the same reload as the key bump.
    val onChanged: () -> Unit = { localRefreshKey.value++ }
    // Reruns when the assignments list changes or the key is bumped. The ronda ids and a fresh
    // HashMap go to the loader with "no-cache". The result is merged with putAll, so lists for
    // rondas that are no longer listed stay in the map.
    LaunchedEffect(asignaciones, localRefreshKey.value) {
        val map = HashMap<String, List<Map<String, Any?>>>()
        CasoFondeosRondasLoader(asignaciones.mapNotNull { it["ronda"] as? String }, api, "no-cache", map)()
        aportaciones.putAll(map)
        // Without an entity id the socios are not loaded, but the aportaciones above are already
        // merged by then.
        val entidad = caso["entidad"] as? String ?: return@LaunchedEffect
        // The socios become a map from id to alias, used for the aportación rows and as the
        // dialog's choices.
        sociosMap = runCatching { withContext(Dispatchers.IO) { sociosResponse(api, entidad) }.body()?.results }.getOrNull()
            .orEmpty().associate { it.id to it.alias }
    }
    ScrollingTab {
        Row {
            OutlinedButton(onClick = { abrirRonda = true }) { Text("Abrir ronda") }
            Spacer(Modifier.width(8.dp))
            OutlinedButton(onClick = { asignarRonda.value = true }) { Text("Asignar ronda") }
        }
        if (asignaciones.isEmpty()) Text("Sin rondas que fondeen este caso.", Modifier.padding(vertical = 12.dp), color = Abior.textMuted, fontSize = 12.sp)
        asignaciones.forEach { asig ->
            val rondaId = asig["ronda"] as? String ?: return@forEach
            val expanded = expandedRondas[rondaId] == true
            // The row's tap handler is built from the expanded map, the ronda id and the current
            // state.
            Row(Modifier.fillMaxWidth().clickable(onClick = CasoFondeosExpandirRonda(expandedRondas, rondaId, expanded)).padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(asig["ronda_alias"] as? String ?: rondaId, color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Text("Asignado: ${asig["monto_asignado"]} $moneda", color = Abior.textMuted, fontSize = 11.sp)
                }
                TextButton(onClick = CasoFondeosEditarRondaCompleta(rondaId, onRondaClick)) { Text("Ver ronda") }
                IconButton(onClick = CasoFondeosAsignacionRonda(asig, editarAsignacionRonda)) { Icon(Icons.Filled.Edit, "Editar asignación", tint = Abior.textMuted) }
                IconButton(onClick = CasoFondeosCrearAportacion(rondaId, crearAportacionRondaPreset, crearAportacionAbierto)) {
                    Icon(Icons.Filled.Add, "Nueva aportación", tint = Abior.accentPrimary)
                }
            }
            // The aportaciones are drawn only while the ronda is expanded. A ronda whose list has
            // not loaded yet shows an empty list.
            if (expanded) CasoFondeosAportacionesList(aportaciones[rondaId].orEmpty(), moneda, sociosMap, editarAportacion)
        }
    }
    // The socios as id and alias pairs for the chips in the create dialog.
    val socios = sociosMap.toList()
    // The ronda comes from the preset set by that row's plus button. The entity and emprendimiento
    // are copied from the case.
    if (crearAportacionAbierto.value) MontoDialog("Nueva aportación", "", socios, onDismiss = { crearAportacionAbierto.value = false }) { monto, socio ->
        val body = mapOf("ronda" to crearAportacionRondaPreset.value, "socio" to socio, "monto" to monto, "entidad" to caso["entidad"],
            "emprendimiento" to caso["emprendimiento"])
        scope.launch { crearAportacion(context, onChanged, body, crearAportacionAbierto, crearAportacionRondaPreset, localRefreshKey) }
    }
    // The first commit's aportación and asignación actions hold these editors as maps of non-null values.
    @Suppress("UNCHECKED_CAST") val editarAp = editarAportacion as MutableState<Map<String, Any>?>
    // The cast only changes the static type. editarAp and editarAsig are the same state objects as
    // the editors above, so when an action clears one, its dialog closes.
    @Suppress("UNCHECKED_CAST") val editarAsig = editarAsignacionRonda as MutableState<Map<String, Any>?>
    // An aportación without a string id shows no dialog.
    editarAportacion.value?.let { ap ->
        val id = ap["id"] as? String ?: return@let
        MontoDialog("Editar aportación", (ap["monto"] as? Number)?.toString().orEmpty(), null, onDismiss = { editarAportacion.value = null },
            onDelete = { scope.launch { eliminarAportacion(context, onChanged, id, editarAp, localRefreshKey) } }) { monto, _ ->
            scope.launch { updateAportacion(context, onChanged, id, mapOf("monto" to monto), editarAp, localRefreshKey) }
        }
    }
    // Edits or removes this ronda's assignment to the case. It is opened by the pencil button on
    // the row.
    editarAsignacionRonda.value?.let { asig ->
        val id = asig["id"] as? String ?: return@let
        MontoDialog("Monto asignado al caso", (asig["monto_asignado"] as? Number)?.toString().orEmpty(), null,
            onDismiss = { editarAsignacionRonda.value = null },
            onDelete = { scope.launch { eliminarAsignacionRonda(context, onChanged, id, editarAsig, localRefreshKey) } }) { monto, _ ->
            scope.launch { actualizarAsignacionRonda(context, onChanged, id, mapOf("monto_asignado" to monto), editarAsig, localRefreshKey) }
        }
    }
    // The ronda list is remembered only while the dialog is shown and is loaded once per opening.
    if (asignarRonda.value) {
        var rondas by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
        LaunchedEffect(Unit) {
            // Without an entity the list stays empty. The dialog then shows no chips, and Guardar
            // stays disabled because a choice is required.
            val entidad = caso["entidad"] as? String ?: return@LaunchedEffect
            rondas = runCatching { withContext(Dispatchers.IO) { fetchRondasByEntidad(entidad) }.body()?.results }.getOrNull().orEmpty().map { it.id to it.alias }
        }
        // The new assignment carries the case's currency along with the chosen ronda and amount.
        MontoDialog("Asignar ronda", "", rondas, onDismiss = { asignarRonda.value = false }) { monto, ronda ->
            scope.launch { createAsignacionRondaAction(context, mapOf("ronda" to ronda, "caso_inversion" to casoId, "monto_asignado" to monto, "moneda" to moneda), asignarRonda, localRefreshKey) }
        }
    }
    // There are no choices here, only the target amount.
    if (abrirRonda) MontoDialog("Abrir ronda: monto objetivo", "", null, onDismiss = { abrirRonda = false }) { monto, _ ->
        scope.launch {
            // Opens a ronda for this case with the typed target amount.
            val r = runCatching { withContext(Dispatchers.IO) { abrirRondaCasoCall(api, casoId, mapOf("monto_objetivo" to monto)) } }.getOrNull()
            Toast.makeText(context, if (r?.isSuccessful == true) "Ronda abierta" else r?.errorBody()?.string()?.take(200) ?: "Error", Toast.LENGTH_SHORT).show()
            // The dialog closes only on success. After a failure it stays open with the error
            // toast, so the amount can be retried.
            if (r?.isSuccessful == true) { abrirRonda = false; onChanged() }
        }
    }
}

/**
 * An amount (and, given [opciones], the one chosen among them: a socio, a plan, a ronda): "Guardar" hands both to [onSave];
 * "Eliminar" shows where [onDelete] is given.
 */
@Composable
internal fun MontoDialog(
    title: String,
    initial: String,
    opciones: List<Pair<String, String>>?,
    onDismiss: () -> Unit,
    onDelete: (() -> Unit)? = null,
    onSave: (Double, String?) -> Unit,
) {
    // The initial text is read only on the first composition, because remember has no key.
    var monto by remember { mutableStateOf(initial) }
    // Null until a chip is tapped. When choices are given, Guardar requires one.
    var opcion by remember { mutableStateOf<String?>(null) }
    // Guardar does not close the dialog; callers close it through their own state. It is enabled
    // only when the amount parses as a Double and, if choices are given, one is picked. For
    // example, "12,5" does not parse, while "-3" parses and is accepted.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                // A null list hides the chip row. An empty list shows an empty row, which keeps
                // Guardar disabled.
                if (opciones != null) Row(Modifier.horizontalScroll(rememberScrollState())) {
                    opciones.forEach { (id, alias) ->
                        FilterChip(selected = opcion == id, onClick = { opcion = id }, label = { Text(alias) }, modifier = Modifier.padding(end = 6.dp))
                    }
                }
                // The decimal keyboard does not stop other text from being pasted. Input that does
                // not parse only disables Guardar.
                OutlinedTextField(monto, { monto = it }, label = { Text("Monto") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
            }
        },
        confirmButton = {
            TextButton(onClick = { monto.toDoubleOrNull()?.let { onSave(it, opcion) } }, enabled = monto.toDoubleOrNull() != null && (opciones == null || opcion != null)) {
                Text("Guardar")
            }
        },
        dismissButton = {
            Row {
                // The delete action appears only for dialogs that were given onDelete.
                if (onDelete != null) TextButton(onClick = onDelete) { Text("Eliminar", color = Abior.accentDanger) }
                TextButton(onClick = onDismiss) { Text("Cancelar") }
            }
        },
    )
}
