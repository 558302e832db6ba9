/*
 * Shows one IoT device across four tabs. From them the user sends on/off commands, lists, tests
 * and creates rules, reads the command log, and authorises agentes at a level for the device and
 * for each actuator. IotDispositivoDetailScreen loads the device and its actuators once per
 * reload, draws the header and tab row, and passes those values down to the tab composables, which
 * load the rest of what they show. A command in ResumenTab bumps the screen's reload so device and
 * actuator state refresh; ReglasTab and PermisosTab keep their own reload counters. Network calls
 * run on Dispatchers.IO inside runCatching, so a failure leaves an empty list or an error string.
 */
package art.abior.android.ui.iot

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.ActuadorDto
import art.abior.android.data.model.DispositivoDto
import art.abior.android.data.model.GafeteDto
import art.abior.android.data.model.IotComandoBody
import art.abior.android.data.model.IotConfigDto
import art.abior.android.data.model.IotEstadoActuador
import art.abior.android.data.model.LogComandoIoTDto
import art.abior.android.data.model.ReglaCreateBody
import art.abior.android.data.model.ReglaDto
import art.abior.android.data.model.SensorDto
import art.abior.android.ui.shared.AbiorTabRow
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The tabs of a device's detail, id → label. */
private val DISP_TABS = listOf("resumen" to "Resumen", "reglas" to "Reglas", "auditoria" to "Auditoría", "permisos" to "Permisos")

/** The operators a rule compares its sensor's reading with; the last two take a range. */
private val OPERADORES = listOf(">", ">=", "<", "<=", "entre", "fuera")
/**
 * Operators that need both umbralMin and umbralMax; for the others only umbralMin is sent.
 */
private val RANGOS = setOf("entre", "fuera")

/** The levels an agente is authorised at, on the device and on each actuator. */
private val IOT_NIVELES = listOf("ninguno", "solo_lectura", "control")

/**
 * Detalle de un dispositivo IoT: Resumen (sensores, actuadores con sus comandos, configuración),
 * Reglas (las de sus sensores y actuadores, cada una con "Probar"), Auditoría (el log de comandos)
 * y Permisos (agentes autorizados y autorizar uno).
 */
@Composable
fun IotDispositivoDetailScreen(dispositivoId: String, onBack: () -> Unit = {}, onEdit: () -> Unit = {}) {
    var dispositivo by remember { mutableStateOf<DispositivoDto?>(null) }
    var actuadores by remember { mutableStateOf<List<ActuadorDto>>(emptyList()) }
    // Starts on "resumen", the first id. AbiorTabRow reports tab ids, and any id not matched below
    // falls through to Permisos.
    var tab by remember { mutableStateOf(DISP_TABS.first().first) }
    // Bumped by ResumenTab after each command, which reruns the load below.
    var reload by remember { mutableIntStateOf(0) }
    var menuExpanded by remember { mutableStateOf(false) }
    // Two separate runCatching blocks, so a failed device request still lets the actuators load,
    // and the reverse. A failed device load leaves the header title blank.
    LaunchedEffect(dispositivoId, reload) {
        // permisosDispositivoRequest supplies the DispositivoDto behind the header and the
        // emprendimiento handed to the tabs.
        dispositivo = runCatching { withContext(Dispatchers.IO) { permisosDispositivoRequest(dispositivoId).body() } }.getOrNull()
        actuadores = runCatching { withContext(Dispatchers.IO) { reglasActuadoresRequest(dispositivoId).body()?.results } }.getOrNull().orEmpty()
    }
    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Atrás", tint = Abior.textPrimary) }
            Column(Modifier.weight(1f)) {
                Text(dispositivo?.alias.orEmpty(), color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                // The status line appears only once the device has loaded, as "online ·
                // <driverKey>" or "offline · <driverKey>".
                dispositivo?.let { Text("${if (it.online) "online" else "offline"} · ${it.driverKey}", color = Abior.textMuted, fontSize = 12.sp) }
            }
            Box {
                IconButton(onClick = { menuExpanded = true }) { Icon(Icons.Default.MoreVert, "Opciones", tint = Abior.textPrimary) }
                DetailOptionsMenu(menuExpanded, { menuExpanded = false },
                    defaultDetailMenuActions(dispositivoId, "desar.dispositivo", dispositivo?.alias.orEmpty(), onEdit = onEdit))
            }
        }
        AbiorTabRow(DISP_TABS, tab, { tab = it })
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The tabs may receive a null emprendimiento; Reglas then hides "Nueva regla" and
            // Permisos skips loading gafetes.
            when (tab) {
                "resumen" -> ResumenTab(dispositivoId, dispositivo, actuadores, onComando = { reload++ })
                "reglas" -> ReglasTab(dispositivoId, dispositivo?.emprendimiento)
                "auditoria" -> AuditoriaTab(dispositivoId)
                else -> PermisosTab(dispositivoId, dispositivo?.emprendimiento, actuadores)
            }
        }
    }
}

@Composable
private fun Titulo(text: String) {
    Text(text, Modifier.padding(top = 10.dp), color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * Secondary-coloured line used for list entries and field labels across the tabs.
 */
@Composable
private fun Linea(text: String) = Text(text, color = Abior.textSecondary, fontSize = 13.sp)

/** Sensors, actuators with "Encender"/"Apagar" ([ejecutarComando]) and the device's config ([cargarConfig]). */
@Composable
private fun ResumenTab(dispositivoId: String, dispositivo: DispositivoDto?, actuadores: List<ActuadorDto>, onComando: () -> Unit) {
    val scope = rememberCoroutineScope()
    val config = remember { mutableStateOf<IotConfigDto?>(null) }
    val error = remember { mutableStateOf("") }
    var sensores by remember { mutableStateOf<List<SensorDto>>(emptyList()) }
    var mensaje by remember { mutableStateOf<String?>(null) }
    // Keyed on dispositivoId only, so the reload after a command refreshes the actuators passed in
    // but not the sensors or the config.
    LaunchedEffect(dispositivoId) {
        sensores = runCatching { withContext(Dispatchers.IO) { fetchSensores(dispositivoId).body()?.results } }.getOrNull().orEmpty()
        // cargarConfig is handed the config and error states; an exception from it is shown as
        // "Error: <message>".
        runCatching { cargarConfig(dispositivoId, config, error) }.onFailure { error.value = "Error: ${it.message}" }
    }
    fun enviar(actuador: ActuadorDto, accion: String) {
        scope.launch {
            // Commands address the actuator by its code, or by its id when code is null.
            val resp = runCatching { withContext(Dispatchers.IO) { ejecutarComando(dispositivoId, IotComandoBody(actuador.code ?: actuador.id, accion)) } }
            // The message is "Comando " plus the body's resultado, or "Comando enviado" when there
            // is none. An unsuccessful response gives "HTTP <code>" and an exception gives "Error:
            // <message>".
            mensaje = resp.getOrNull()?.let { if (it.isSuccessful) "Comando ${it.body()?.get("resultado") ?: "enviado"}" else "HTTP ${it.code()}" }
                ?: "Error: ${resp.exceptionOrNull()?.message}"
            // Called after every attempt, failed or not, so the parent reloads the device and its
            // actuators.
            onComando()
        }
    }
    dispositivo?.descBreve?.takeIf { it.isNotBlank() }?.let { Text(it, color = Abior.textMuted, fontSize = 13.sp) }
    Titulo("Sensores")
    sensores.forEach { s -> Linea(s.name + (s.unit?.let { " ($it)" } ?: "")) }
    Titulo("Actuadores")
    actuadores.forEach { a ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The current state shows estadoActual's accion, else its estado, else "—".
            Text("${a.name} · ${a.estadoActual?.get("accion") ?: a.estadoActual?.get("estado") ?: "—"}", Modifier.weight(1f),
                color = Abior.textSecondary, fontSize = 13.sp)
            TextButton(onClick = { enviar(a, "on") }) { Text("Encender", color = Abior.accentPrimary) }
            TextButton(onClick = { enviar(a, "off") }) { Text("Apagar", color = Abior.accentPrimary) }
        }
    }
    mensaje?.let { Text(it, color = Abior.textMuted, fontSize = 12.sp) }
    Titulo("Configuración")
    config.value?.let { c ->
        Linea("Driver: ${c.driverKey}")
        // The topic line appears only when the config's mqtt map has topic_comandos.
        c.mqtt?.get("topic_comandos")?.let { Linea("Tópico de comandos: $it") }
        c.firmwareSnippet?.let { Text(it, color = Abior.textMuted, fontSize = 11.sp, fontFamily = FontFamily.Monospace) }
    }
    // Only the config load sets this; command outcomes go to mensaje instead.
    if (error.value.isNotEmpty()) Text(error.value, color = Abior.accentDanger, fontSize = 12.sp)
}

/** The rules on the device's sensors and actuators, each with "Probar" ([probarReglaAction]); "Nueva regla". */
@Composable
private fun ReglasTab(dispositivoId: String, emprendimientoId: String?) {
    val scope = rememberCoroutineScope()
    var sensores by remember { mutableStateOf<List<SensorDto>>(emptyList()) }
    // Null means not loaded yet, so "Sin reglas" appears only after a load; a failed load also
    // ends as empty.
    var reglas by remember { mutableStateOf<List<ReglaDto>?>(null) }
    val resultado = remember { mutableStateOf<String?>(null) }
    var nueva by remember { mutableStateOf(false) }
    var reload by remember { mutableIntStateOf(0) }
    LaunchedEffect(dispositivoId, reload) {
        // Sensors are stored first because the rule query below iterates them, and
        // NuevaReglaDialog offers them.
        sensores = runCatching { withContext(Dispatchers.IO) { reglasSensoresRequest(dispositivoId).body()?.results } }.getOrNull().orEmpty()
        reglas = runCatching {
            withContext(Dispatchers.IO) {
                // One request per sensor and one per actuator, all inside one runCatching, so any
                // exception empties the whole list. distinctBy keeps the first copy of a rule that
                // both sides return: a rule on sensor S that targets actuator A is found twice and
                // shown once.
                val porSensor = sensores.flatMap { reglasPorSidRequest(it.id).body()?.results.orEmpty() }
                val porActuador = reglasActuadoresRequest(dispositivoId).body()?.results.orEmpty().flatMap { reglasPorAidRequest(it.id).body()?.results.orEmpty() }
                (porSensor + porActuador).distinctBy { it.id }
            }
        }.getOrNull().orEmpty()
    }
    if (reglas?.isEmpty() == true) Text("Sin reglas", color = Abior.textMuted, fontSize = 13.sp)
    reglas.orEmpty().forEach { r ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(r.alias, color = Abior.textPrimary, fontSize = 14.sp)
                // Thresholds are joined by " – " with nulls skipped. "entre" with 10.0 and 20.0
                // reads "entre 10.0 – 20.0 · activa", and ">" with only 10.0 reads "> 10.0 ·
                // activa".
                Linea("${r.operador} ${listOfNotNull(r.umbralMin, r.umbralMax).joinToString(" – ")} · ${if (r.activa) "activa" else "inactiva"}")
            }
            // probarReglaAction is given the resultado state, whose text is shown below the list.
            TextButton(onClick = { scope.launch { probarReglaAction(r, resultado) } }) { Text("Probar", color = Abior.accentPrimary) }
        }
    }
    resultado.value?.let { Text(it, color = Abior.textMuted, fontSize = 12.sp) }
    // Creating a rule needs the device's emprendimiento, so without one neither the button nor the
    // dialog appears.
    if (emprendimientoId != null) TextButton(onClick = { nueva = true }) { Text("Nueva regla", color = Abior.accentPrimary) }
    if (nueva && emprendimientoId != null) {
        // A created rule closes the dialog and bumps this tab's reload, which refetches sensors
        // and rules.
        NuevaReglaDialog(dispositivoId, emprendimientoId, sensores, onDismiss = { nueva = false }, onCreated = { nueva = false; reload++ })
    }
}

/**
 * A new rule on one of the device's sensors: when its reading meets the operator and thresholds,
 * the chosen actuator takes the chosen action ([createRegla]; actuators from [fetchActuadoresRegla]).
 */
@Composable
private fun NuevaReglaDialog(dispositivoId: String, emprendimientoId: String, sensores: List<SensorDto>, onDismiss: () -> Unit, onCreated: () -> Unit) {
    val scope = rememberCoroutineScope()
    var actuadores by remember { mutableStateOf<List<ActuadorDto>>(emptyList()) }
    var alias by remember { mutableStateOf("") }
    var sensorElegido by remember { mutableStateOf<String?>(null) }
    var operador by remember { mutableStateOf(OPERADORES.first()) }
    var umbralMin by remember { mutableStateOf("") }
    var umbralMax by remember { mutableStateOf("") }
    var actuadorElegido by remember { mutableStateOf<String?>(null) }
    var accion by remember { mutableStateOf("on") }
    var error by remember { mutableStateOf("") }
    LaunchedEffect(dispositivoId) {
        // The target actuators come from their own request, separate from the list the parent
        // screen loaded.
        actuadores = runCatching { withContext(Dispatchers.IO) { fetchActuadoresRegla(dispositivoId).body()?.results } }.getOrNull().orEmpty()
    }
    // The first of each list until another is chosen.
    val sensor = sensorElegido ?: sensores.firstOrNull()?.id
    val actuador = actuadorElegido ?: actuadores.firstOrNull()?.id
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Nueva regla") },
        text = {
            Column(Modifier.heightIn(max = 460.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                OutlinedTextField(value = alias, onValueChange = { alias = it }, label = { Text("Alias") })
                Linea("Sensor")
                Chips(sensores.map { it.id to it.name }, sensor) { sensorElegido = it }
                Linea("Operador")
                Chips(OPERADORES.map { it to it }, operador) { operador = it }
                OutlinedTextField(value = umbralMin, onValueChange = { umbralMin = it }, label = { Text("Umbral") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                // The maximum field shows only for "entre" and "fuera"; switching back hides it
                // but keeps its text.
                if (operador in RANGOS) OutlinedTextField(value = umbralMax, onValueChange = { umbralMax = it }, label = { Text("Umbral máximo") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                Linea("Actuador")
                Chips(actuadores.map { it.id to it.name }, actuador) { actuadorElegido = it }
                Chips(listOf("on" to "Encender", "off" to "Apagar"), accion) { accion = it }
                if (error.isNotEmpty()) Text(error, color = Abior.accentDanger, fontSize = 12.sp)
            }
        },
        confirmButton = {
            TextButton(
                enabled = alias.isNotBlank() && sensor != null && actuador != null,
                onClick = {
                    scope.launch {
                        // Accepts a decimal comma, so "12,5" parses as 12.5. Blank or non-numeric
                        // input stops here with "Umbral no válido", and nothing is sent.
                        val min = umbralMin.trim().replace(',', '.').toDoubleOrNull()
                        if (min == null) { error = "Umbral no válido"; return@launch }
                        // The button is enabled only when both ids are non-null, so these returns
                        // only turn them into non-null values. umbralMax is sent only for range
                        // operators, and it is null when its text doesn't parse.
                        val body = ReglaCreateBody(alias = alias.trim(), emprendimiento = emprendimientoId, sensor = sensor ?: return@launch, operador = operador,
                            umbralMin = min, umbralMax = umbralMax.trim().replace(',', '.').toDoubleOrNull().takeIf { operador in RANGOS },
                            actuadorObjetivo = actuador ?: return@launch, comandoPayload = mapOf("accion" to accion))
                        val resp = runCatching { withContext(Dispatchers.IO) { createRegla(body) } }
                        // On failure the dialog stays open and shows "HTTP <code>" or the
                        // exception message.
                        if (resp.getOrNull()?.isSuccessful == true) onCreated()
                        else error = resp.getOrNull()?.let { "HTTP ${it.code()}" } ?: "Error: ${resp.exceptionOrNull()?.message}"
                    }
                },
            ) { Text("Crear") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}

/** The commands sent to the device ([listarLogComandos]), newest as the server orders them. */
@Composable
private fun AuditoriaTab(dispositivoId: String) {
    var logs by remember { mutableStateOf<List<LogComandoIoTDto>?>(null) }
    LaunchedEffect(dispositivoId) {
        // Null marks loading; after the call it is always a list, empty when the request failed.
        logs = runCatching { withContext(Dispatchers.IO) { listarLogComandos(dispositivoId).body()?.results } }.getOrNull().orEmpty()
    }
    if (logs?.isEmpty() == true) Text("Sin comandos", color = Abior.textMuted, fontSize = 13.sp)
    logs.orEmpty().forEach { l ->
        Column(Modifier.padding(vertical = 4.dp)) {
            Text("${l.comandoPayload?.get("accion") ?: "—"} · ${l.resultado.orEmpty()}", color = Abior.textPrimary, fontSize = 14.sp)
            // Keeps the first 16 characters of the timestamp and turns its "T" into a space,
            // giving the date plus hours and minutes; the executor type is appended when present.
            Linea(listOfNotNull(l.timestamp.take(16).replace("T", " "), l.ejecutorTipo).joinToString(" · "))
            l.errorMensaje?.let { Text(it, color = Abior.accentDanger, fontSize = 12.sp) }
        }
    }
}

/**
 * The agentes authorised on the device ([permisosAgentesRequest]); authorising one of the
 * emprendimiento's agente gafetes ([listarGafetes]) at a level on the device and on each actuator
 * ([guardarAutorizacion]).
 */
@Composable
private fun PermisosTab(dispositivoId: String, emprendimientoId: String?, actuadores: List<ActuadorDto>) {
    val scope = rememberCoroutineScope()
    var autorizados by remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    var agentes by remember { mutableStateOf<List<GafeteDto>>(emptyList()) }
    var gafeteId by remember { mutableStateOf<String?>(null) }
    // Defaults to "control", the last of IOT_NIVELES.
    val dispositivoNivel = remember { mutableStateOf(IOT_NIVELES.last()) }
    // Maps actuator id to level; an actuator with no entry shows no chip selected until one is
    // tapped.
    val actuadorNiveles = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val error = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    var reload by remember { mutableIntStateOf(0) }
    LaunchedEffect(dispositivoId, reload) {
        // Agentes already authorised arrive as raw maps and reload whenever this tab's reload
        // changes.
        autorizados = runCatching { withContext(Dispatchers.IO) { permisosAgentesRequest(dispositivoId).body() } }.getOrNull().orEmpty()
    }
    LaunchedEffect(emprendimientoId) {
        // Without an emprendimiento no gafetes load and no agente can be chosen, so the Autorizar
        // button stays disabled.
        if (emprendimientoId == null) return@LaunchedEffect
        // Only active gafetes tied to an agente are offered.
        agentes = runCatching { withContext(Dispatchers.IO) { listarGafetes(emprendimientoId).body()?.results } }.getOrNull().orEmpty()
            .filter { it.agente != null && it.activo }
    }
    Titulo("Agentes autorizados")
    // Names the agente by agente_alias, falling back to gafete_agente, and labels its
    // dispositivo_nivel through nivelLabelFunction.
    autorizados.forEach { a -> Linea("${a["agente_alias"] ?: a["gafete_agente"]} · ${nivelLabelFunction(a["dispositivo_nivel"]?.toString().orEmpty())}") }
    Titulo("Autorizar agente")
    agentes.forEach { g ->
        Row(Modifier.fillMaxWidth().clickable { gafeteId = g.id }, verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected = gafeteId == g.id, onClick = { gafeteId = g.id })
            Text(g.nombreDisplay ?: g.agente.orEmpty(), color = Abior.textPrimary, fontSize = 14.sp)
        }
    }
    Linea("Dispositivo")
    Chips(IOT_NIVELES.map { it to nivelLabelFunction(it) }, dispositivoNivel.value) { dispositivoNivel.value = it }
    actuadores.forEach { act ->
        Linea(act.name)
        // Builds a new map with the added entry instead of mutating the old one, so assigning it
        // to the state triggers recomposition.
        Chips(IOT_NIVELES.map { it to nivelLabelFunction(it) }, actuadorNiveles.value[act.id]) { actuadorNiveles.value = actuadorNiveles.value + (act.id to it) }
    }
    // Disabled until a gafete is chosen and while saving. saving is set before the coroutine
    // starts, which disables the button for further taps.
    Button(
        enabled = gafeteId != null && !saving.value,
        onClick = {
            saving.value = true
            val estados = actuadores.map { IotEstadoActuador(it.id, it.code, it.name, it.tipo, it.estadoActual) }
            scope.launch {
                // The actuators are snapshotted as IotEstadoActuador before launching.
                // guardarAutorizacion gets the reload callback together with the level, error and
                // saving states. gafeteId is non-null here because the button is enabled only
                // then.
                guardarAutorizacion(estados, gafeteId!!, { reload++ }, actuadorNiveles, dispositivoNivel, dispositivoId, error, saving)
            }
        },
        colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
    ) { Text("Autorizar") }
    if (error.value.isNotEmpty()) Text(error.value, color = Abior.accentDanger, fontSize = 12.sp)
}

/** One chip per (id, label), the selected one marked. */
@Composable
private fun Chips(options: List<Pair<String, String>>, selected: String?, onSelect: (String) -> Unit) {
    // A null selected marks no chip.
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { (id, label) -> FilterChip(selected = selected == id, onClick = { onSelect(id) }, label = { Text(label) }) }
    }
}
