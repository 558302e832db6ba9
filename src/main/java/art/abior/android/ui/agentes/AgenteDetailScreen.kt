/*
 * Loads an agente together with its work summary, credac key, gafetes and each gafete's granular
 * permissions, then renders them with actions that all go through act. act runs the call on IO,
 * shows a toast on failure, and bumps reload after every outcome, which reruns the loading effect
 * and refetches everything. Two dialogs hang off state: nuevoGafete opens the new-gafete dialog,
 * which reloads through onCreated, and permisoPara opens the object picker for that gafete, whose
 * choice is created through act.
 */
package art.abior.android.ui.agentes

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import art.abior.android.data.model.AgenteDto
import art.abior.android.data.model.AgenteKeypairDto
import art.abior.android.data.model.GafeteDto
import art.abior.android.data.model.PermisoGranularDto
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.ROLE_OPTIONS
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.shared.rolLabel
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/** The roles an agente's gafete takes here; ownership goes only by transfer, never to an agente. */
private val ROLES_AGENTE = ROLE_OPTIONS.filter { it.first != "owner" }

/** The levels of a granular permission. */
private val NIVELES_PERMISO = listOf("ver", "editar", "admin")

/**
 * Detalle y configuración de un agente: su resumen de trabajo, su llave credac (activar, eliminar),
 * sus gafetes (cambiar rol, desactivar, permisos granulares sobre objetos) y un gafete nuevo
 * delegado de los del usuario ([GuardarAction]).
 */
@Composable
fun AgenteDetailScreen(agenteId: String, onBack: () -> Unit = {}, onEdit: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Bumping this counter restarts the loading effect and refetches everything.
    var reload by remember { mutableIntStateOf(0) }
    var agente by remember { mutableStateOf<AgenteDto?>(null) }
    var resumen by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    var llave by remember { mutableStateOf<AgenteKeypairDto?>(null) }
    var gafetes by remember { mutableStateOf<List<GafeteDto>>(emptyList()) }
    // Permissions per gafete id; a gafete whose fetch failed maps to an empty list.
    var permisos by remember { mutableStateOf<Map<String, List<PermisoGranularDto>>>(emptyMap()) }
    var menuExpanded by remember { mutableStateOf(false) }
    var nuevoGafete by remember { mutableStateOf(false) }
    // Non-null while the permission dialog is open; it names the gafete that will receive the
    // permission.
    var permisoPara by remember { mutableStateOf<GafeteDto?>(null) }

    // Each request is wrapped on its own, so a failing endpoint leaves only its own value null or
    // empty. The requests run one after another.
    LaunchedEffect(agenteId, reload) {
        agente = runCatching { withContext(Dispatchers.IO) { ApiClient.api.getAgente(agenteId).body() } }.getOrNull()
        resumen = runCatching { withContext(Dispatchers.IO) { fetchAgenteResumenTrabajo(agenteId).body() } }.getOrNull().orEmpty()
        llave = runCatching { withContext(Dispatchers.IO) { fetchAgenteCredacKeypair(agenteId).body() } }.getOrNull()
        // A failed gafete call gives an empty list, which also empties permisos.
        val loaded = runCatching { withContext(Dispatchers.IO) { fetchGafetesByAgente(agenteId).body()?.results } }.getOrNull().orEmpty()
        // One request per gafete, in sequence. Permissions are stored before gafetes, so each new
        // row appears with its permissions already in the map.
        permisos = loaded.associate { g -> g.id to runCatching { withContext(Dispatchers.IO) { permisosGranulares(g).body()?.results } }.getOrNull().orEmpty() }
        gafetes = loaded
    }

    /** Runs [call] off the main thread and reloads; a refused call shows its HTTP status. */
    fun act(call: suspend () -> Response<*>) {
        scope.launch {
            // A thrown exception becomes a null response and is reported like a refused call.
            val resp = runCatching { withContext(Dispatchers.IO) { call() } }.getOrNull()
            // Examples: a 403 shows "Error 403"; a thrown call has no code, so "Error " is trimmed
            // to "Error".
            if (resp?.isSuccessful != true) Toast.makeText(context, "Error ${resp?.code() ?: ""}".trim(), Toast.LENGTH_LONG).show()
            // Reloads after success and failure alike, so the screen reflects what the server now
            // holds.
            reload++
        }
    }

    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Atrás", tint = Abior.textPrimary) }
            // Empty until the agente loads, and also when its fetch fails.
            Text(agente?.alias.orEmpty(), Modifier.weight(1f), color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            Box {
                IconButton(onClick = { menuExpanded = true }) { Icon(Icons.Default.MoreVert, "Opciones", tint = Abior.textPrimary) }
                DetailOptionsMenu(menuExpanded, { menuExpanded = false }, defaultDetailMenuActions(agenteId, "agente", agente?.alias.orEmpty(), onEdit = onEdit))
            }
        }
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            agente?.descBreve?.takeIf { it.isNotBlank() }?.let { Text(it, color = Abior.textMuted, fontSize = 13.sp) }
            SectionTitle("Resumen de trabajo")
            // Accepts either shape of a summary entry: {"tareas": {"total": 5}} and {"tareas": 5}
            // both give 5. A JSON number may arrive as a Double, hence Number.toInt. A missing or
            // non-numeric entry gives 0.
            fun total(key: String) = ((resumen[key] as? Map<*, *>)?.get("total") ?: resumen[key]).let { (it as? Number)?.toInt() ?: 0 }
            Text("Tareas: ${total("tareas")} · Quehaceres: ${total("quehaceres")} · Comandos IoT: ${total("comandos_iot")} · Mensajes: ${total("mensajes_chat")}",
                color = Abior.textSecondary, fontSize = 13.sp)
            SectionTitle("Llave credac")
            // Any non-null keypair counts as active; a failed fetch also reads as null and so
            // offers "Activar llave".
            if (llave != null) {
                Text("Llave activa", color = Abior.textSecondary, fontSize = 13.sp)
                TextButton(onClick = { act { eliminarAgenteCredacKeypair(agenteId) } }) { Text("Eliminar llave", color = Abior.accentDanger) }
            } else {
                TextButton(onClick = { act { activarAgenteCredacKeypair(agenteId) } }) { Text("Activar llave", color = Abior.accentPrimary) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f)) { SectionTitle("Gafetes") }
                TextButton(onClick = { nuevoGafete = true }) { Text("Nuevo gafete", color = Abior.accentPrimary) }
            }
            // Every gafete gets a row, inactive ones too; its permissions default to empty when
            // its id has no entry.
            gafetes.forEach { g ->
                GafeteAgenteRow(
                    g, permisos[g.id].orEmpty(),
                    onRol = { rol -> act { cambiarRolGafete(g.id, rol) } },
                    onDesactivar = { act { desactivarGafete(g.id) } },
                    onAgregarPermiso = { permisoPara = g },
                    onQuitarPermiso = { id -> act { deletePermisoGranular(id) } },
                )
            }
        }
    }
    // Only onCreated reloads; dismissing just closes the dialog.
    if (nuevoGafete) NuevoGafeteDialog(agenteId, onDismiss = { nuevoGafete = false }, onCreated = { nuevoGafete = false; reload++ })
    // The map keys are the body the permission endpoint receives, and content_type_str is one of
    // the core.* strings built by the picker. act reloads afterwards, so the new permission shows
    // under its gafete.
    permisoPara?.let { g ->
        SeleccionObjetoDialog(
            onSelect = { ct, oid, nivel ->
                act { createPermisoGranular(mapOf("gafete" to g.id, "content_type_str" to ct, "object_id" to oid, "nivel" to nivel)) }
            },
            onDismiss = { permisoPara = null },
        )
    }
}

@Composable
private fun SectionTitle(text: String) {
    // The top padding separates each section from the block above it.
    Text(text, Modifier.padding(top = 10.dp), color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
}

/** One gafete of the agente: where it works and its role; while active, its roles and "Desactivar"; its permissions. */
@Composable
private fun GafeteAgenteRow(
    g: GafeteDto,
    permisos: List<PermisoGranularDto>,
    onRol: (String) -> Unit,
    onDesactivar: () -> Unit,
    onAgregarPermiso: () -> Unit,
    onQuitarPermiso: (String) -> Unit,
) {
    Surface(shape = RoundedCornerShape(12.dp), color = Abior.bgSurface, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            // Example: emprendimientoAlias null, entidadAlias "Taller", rol "member" and inactive
            // gives "Taller · the label rolLabel returns · inactivo". While the gafete is active,
            // takeUnless yields null and listOfNotNull drops it. With no alias at all, the place
            // reads "Personal".
            Text(
                listOfNotNull(g.emprendimientoAlias ?: g.entidadAlias ?: "Personal", rolLabel(g.rol), "inactivo".takeUnless { g.activo }).joinToString(" · "),
                color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            )
            // Inactive gafetes lose the role chips and Desactivar but still list and accept
            // permissions.
            if (g.activo) {
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Tapping the chip that is already selected still calls onRol with the same
                    // role.
                    ROLES_AGENTE.forEach { (rol, label) -> FilterChip(selected = g.rol == rol, onClick = { onRol(rol) }, label = { Text(label) }) }
                }
                TextButton(onClick = onDesactivar) { Text("Desactivar", color = Abior.accentDanger) }
            }
            permisos.forEach { p ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Shows the object's alias, else its id, else the content type, followed by
                    // the level.
                    Text("${p.objectAlias ?: p.objectId ?: p.contentTypeStr.orEmpty()} · ${p.nivel}", Modifier.weight(1f), color = Abior.textSecondary, fontSize = 13.sp)
                    TextButton(onClick = { onQuitarPermiso(p.id) }) { Text("Quitar", color = Abior.accentDanger) }
                }
            }
            TextButton(onClick = onAgregarPermiso) { Text("Agregar permiso", color = Abior.accentPrimary) }
        }
    }
}

/** A new gafete for the agente, delegated from one of the user's gafetes, with the role chosen; saved by [GuardarAction]. */
@Composable
private fun NuevoGafeteDialog(agenteId: String, onDismiss: () -> Unit, onCreated: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Raw maps read from the response's "results" list; only their alias and label keys are read
    // here.
    var delegables by remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    // The radio buttons compare the whole map with ==, so a row counts as selected when its map
    // equals the stored one.
    val seleccionado = remember { mutableStateOf<Map<String, Any>?>(null) }
    // Starts at "member" until a chip is tapped.
    val rolSeleccionado = remember { mutableStateOf("member") }
    // Shared with GuardarAction; Guardar stays disabled while this is true or while no gafete is
    // selected.
    val saving = remember { mutableStateOf(false) }
    // Keyed on agenteId, so the list is fetched again for a different agente.
    LaunchedEffect(agenteId) {
        // The cast is unchecked: a failed call, or anything under "results" that is not a List,
        // leaves the dialog with no rows.
        @Suppress("UNCHECKED_CAST")
        delegables = runCatching { withContext(Dispatchers.IO) { gafetesDelegablesAAgente(agenteId).body() } }.getOrNull()
            ?.get("results") as? List<Map<String, Any>> ?: emptyList()
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Nuevo gafete") },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                delegables.forEach { d ->
                    Row(Modifier.fillMaxWidth().clickable { seleccionado.value = d }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = seleccionado.value == d, onClick = { seleccionado.value = d })
                        // The label falls back from emprendimiento_alias to entidad_alias to
                        // display_label; if all three are missing, the row reads "null".
                        Text((d["emprendimiento_alias"] ?: d["entidad_alias"] ?: d["display_label"]).toString())
                    }
                }
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    ROLES_AGENTE.forEach { (rol, label) ->
                        FilterChip(selected = rolSeleccionado.value == rol, onClick = { rolSeleccionado.value = rol }, label = { Text(label) })
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = seleccionado.value != null && !saving.value,
                onClick = GuardarAction(scope, seleccionado, rolSeleccionado, saving, agenteId, context, onCreated),
            ) { Text("Guardar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}

/**
 * The objects of the user's context (emprendimientos, their artefactos and estaciones) to give a
 * gafete a granular permission on, at the level chosen; a tap selects one through [SeleccionObjetoAction].
 */
@Composable
private fun SeleccionObjetoDialog(onSelect: (ct: String, oid: String, nivel: String) -> Unit, onDismiss: () -> Unit) {
    var objetos by remember { mutableStateOf<List<Triple<String, String, String>>>(emptyList()) }
    // Starts at the first level, "ver".
    var nivel by remember { mutableStateOf(NIVELES_PERMISO.first()) }
    // Example: one emprendimiento with two artefactos and one estacion yields four rows, the
    // emprendimiento's own row first, then the artefactos, then the estacion. A failed call leaves
    // the list empty.
    LaunchedEffect(Unit) {
        val ctx = runCatching { withContext(Dispatchers.IO) { userContext().body() } }.getOrNull()
        objetos = ctx?.emprendimientos.orEmpty().flatMap { e ->
            listOf(Triple("core.emprendimiento", e.id, e.alias)) + e.artefactos.map { Triple("core.artefacto", it.id, it.alias) } +
                e.estaciones.map { Triple("core.estacion", it.id, it.alias) }
        }
    }
    // There is no confirm button: tapping an object row is the selection.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Permiso sobre") },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The level is chosen once for the whole dialog, not per object row.
                    NIVELES_PERMISO.forEach { FilterChip(selected = nivel == it, onClick = { nivel = it }, label = { Text(it) }) }
                }
                // Each triple is content type, id and alias. The lambda reads nivel when it runs,
                // so whenever it is called it passes the level chosen at that moment.
                objetos.forEach { (ct, oid, alias) ->
                    Text(alias, Modifier.fillMaxWidth().clickable(onClick = SeleccionObjetoAction({ c, o -> onSelect(c, o, nivel) }, ct, oid, onDismiss))
                        .padding(vertical = 10.dp), color = Abior.textPrimary)
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}
