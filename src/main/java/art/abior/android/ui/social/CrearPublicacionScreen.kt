/*
 * All form values live in remembered state inside the screen. A start-up effect restores the saved
 * draft and loads entidades and artefactos. The chosen entidad and emprendimiento each trigger a
 * load of the next level's options, and changing a level clears the levels below it. Leaving the
 * screen writes a draft unless the done flag was set by publishing or discarding. The Publicar
 * button hands every state holder to publishCrearPublicacion, which receives the states themselves
 * rather than their values.
 */
package art.abior.android.ui.social

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.local.DraftStore
import art.abior.android.ui.shared.ChoicePicker
import art.abior.android.ui.theme.Abior
import coil.compose.AsyncImage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Composes a post for the social feed: its text, images in a carousel (reordered and removed in
 * place), its visibility, its context (entidad → emprendimiento → estaciones, and artefactos) and
 * an optional poll, published as one multipart request by [publishCrearPublicacion]. What was
 * typed is kept as a draft when the screen is left unpublished, and loaded back when it opens.
 */
@Composable
fun CrearPublicacionScreen(onBack: () -> Unit, onPublished: () -> Unit) {
    val context = LocalContext.current
    val haptics = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // One DraftStore per composition, shared by the load, the save on disposal, the discard and
    // the publish call.
    val draftStore = remember { DraftStore(context) }
    val text = remember { mutableStateOf("") }
    // Kept as the enum's name so it can go into the draft's string map and be turned back into the
    // enum with valueOf for the description.
    val visibility = remember { mutableStateOf(PostVisibility.PUBLIC.name) }
    val entidad = remember { mutableStateOf<String?>(null) }
    val emprendimiento = remember { mutableStateOf<String?>(null) }
    val estaciones = remember { mutableStateOf<List<String>>(emptyList()) }
    val artefactos = remember { mutableStateOf<List<String>>(emptyList()) }
    val selectedUris = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val encuestaOn = remember { mutableStateOf(false) }
    val encuestaPregunta = remember { mutableStateOf("") }
    // Starts with two empty fields, the least a valid poll needs. Fields can be added up to 10 but
    // not removed.
    var encuestaOpciones by remember { mutableStateOf(listOf("", "")) }
    val encuestaMultiple = remember { mutableStateOf(false) }
    // The number of days the poll stays open, set by the 1, 3 or 7 chips.
    val encuestaDuracionDias = remember { mutableIntStateOf(1) }
    val submitting = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Set once published (or discarded), so leaving the screen saves no draft of what was sent.
    var done by remember { mutableStateOf(false) }

    var entidades by remember { mutableStateOf<List<PickerOption>>(emptyList()) }
    var emprendimientos by remember { mutableStateOf<List<PickerOption>>(emptyList()) }
    var estacionOptions by remember { mutableStateOf<List<PickerOption>>(emptyList()) }
    var artefactoOptions by remember { mutableStateOf<List<PickerOption>>(emptyList()) }

    // Options are trimmed, blanks dropped and duplicates removed before counting. For example, ["
    // Sí", "Sí", "", "No "] becomes ["Sí", "No"], which has 2 entries and so is enough.
    val opcionesLimpias = encuestaOpciones.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
    // Recomputed on every composition. It gates the Publicar button when the poll is the only
    // content, and it is also passed on to the publish call.
    val encuestaValida = encuestaPregunta.value.isNotBlank() && opcionesLimpias.size >= 2

    LaunchedEffect(Unit) {
        // The draft is restored before the option lists load. Setting entidad and emprendimiento
        // here restarts the two effects below, so the dependent emprendimiento and estación lists
        // are fetched for the restored choices. A failed draft load leaves the form empty.
        runCatching { loadPublicacionDraft(draftStore) }.getOrNull()?.values?.let { v ->
            text.value = v["text"].orEmpty()
            v["visibility"]?.let { visibility.value = it }
            entidad.value = v["entidad"]?.ifBlank { null }
            emprendimiento.value = v["emprendimiento"]?.ifBlank { null }
            // Lists are stored comma-joined. An empty value splits into one blank piece, which the
            // filter removes, so it gives an empty list.
            estaciones.value = v["estaciones"].orEmpty().split(',').filter { it.isNotBlank() }
            artefactos.value = v["artefactos"].orEmpty().split(',').filter { it.isNotBlank() }
        }
        // Entidades, like estaciones below, arrive as maps, so id and alias are read by key. Any
        // failure leaves the list empty.
        entidades = runCatching { fetchEntidades().body() }.getOrNull().orEmpty()
            .map { PickerOption(it["id"].toString(), it["alias"]?.toString().orEmpty()) }
        artefactoOptions = runCatching { searchArtefactos().body()?.results }.getOrNull().orEmpty()
            .map { PickerOption(it.id, it.alias) }
    }
    // Runs whenever entidad changes. A null entidad returns without fetching.
    LaunchedEffect(entidad.value) {
        val e = entidad.value ?: return@LaunchedEffect
        // fetchEmprendimientos takes a MutableState, so the id is wrapped in a new state just for
        // this call.
        emprendimientos = runCatching { fetchEmprendimientos(mutableStateOf(e)).body() }.getOrNull().orEmpty()
            .map { PickerOption(it.id, it.alias) }
    }
    LaunchedEffect(emprendimiento.value) {
        val emp = emprendimiento.value ?: return@LaunchedEffect
        estacionOptions = runCatching { fetchEstaciones(emp).body() }.getOrNull().orEmpty()
            .map { PickerOption(it["id"].toString(), it["alias"]?.toString().orEmpty()) }
    }
    DisposableEffect(Unit) {
        onDispose {
            // A draft is written only when there is text or an emprendimiento. Images and the poll
            // are not among the saved values. Example: if only the visibility was changed, no
            // draft is written.
            if (!done && (text.value.isNotBlank() || emprendimiento.value != null)) {
                val values = mapOf(
                    "text" to text.value, "visibility" to visibility.value,
                    "entidad" to entidad.value.orEmpty(), "emprendimiento" to emprendimiento.value.orEmpty(),
                    "estaciones" to estaciones.value.joinToString(","), "artefactos" to artefactos.value.joinToString(","),
                )
                // The composition's scope is being torn down, so the save runs outside it.
                GlobalScope.launch { savePublicacionDraft(draftStore, values) }
            }
        }
    }
    // New picks are appended after the current ones, and duplicates are dropped so each keeps its
    // earlier position. The list is then cut at 10: with 8 chosen and 5 new distinct picks, the
    // last 3 new ones are left out.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        selectedUris.value = (selectedUris.value + uris).distinct().take(10)
    }
    // Takes the item out and reinserts it at position to, counted after the removal. On [A, B, C],
    // move(2, 1) removes C and inserts it at 1, giving [A, C, B]. Callers pass only neighbouring
    // indices, and the carousel disables the arrows at each end, so both indices stay in range.
    fun move(from: Int, to: Int) {
        val list = selectedUris.value.toMutableList()
        list.add(to, list.removeAt(from))
        selectedUris.value = list
    }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Atras", tint = Abior.textPrimary) }
            Text("Nueva publicación", Modifier.weight(1f), color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            // done is set first, so if the screen is then disposed the disposal effect writes
            // nothing. The saved draft is cleared before onBack is called.
            TextButton(onClick = {
                done = true
                text.value = ""; entidad.value = null; emprendimiento.value = null
                estaciones.value = emptyList(); artefactos.value = emptyList(); selectedUris.value = emptyList()
                scope.launch { clearPublicacionDraft(draftStore); onBack() }
            }) { Text("Descartar", color = Abior.textMuted) }
        }
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            OutlinedTextField(text.value, { text.value = it }, Modifier.fillMaxWidth(), label = { Text("¿Qué quieres compartir?") }, minLines = 3)
            OutlinedButton(onClick = { picker.launch("image/*") }) { Text("Añadir imágenes (${selectedUris.value.size}/10)") }
            if (selectedUris.value.isNotEmpty()) {
                MediaCarousel(
                    selectedUris.value,
                    onRemove = { i -> selectedUris.value = selectedUris.value.filterIndexed { j, _ -> j != i } },
                    onMoveLeft = { i -> move(i, i - 1) },
                    onMoveRight = { i -> move(i, i + 1) },
                )
            }
            Text("Visibilidad", color = Abior.textPrimary, fontWeight = FontWeight.Medium)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                PostVisibility.entries.forEach { v ->
                    FilterChip(
                        selected = visibility.value == v.name, onClick = { visibility.value = v.name },
                        label = { Text(v.label) }, leadingIcon = { Icon(v.icon, null, Modifier.size(16.dp)) },
                    )
                }
            }
            // Shows the description of the selected visibility, looked up from the stored name.
            Text(PostVisibility.valueOf(visibility.value).description, color = Abior.textMuted, fontSize = 12.sp)
            // A new entidad invalidates the chosen emprendimiento and estaciones, which belong
            // under it. A blank choice becomes null.
            ChoicePicker("Entidad", entidad.value, entidades.map { it.asChoice() }) {
                entidad.value = it.ifBlank { null }; emprendimiento.value = null; estaciones.value = emptyList()
            }
            // Estaciones depend on the emprendimiento, so they are cleared on every change.
            ChoicePicker("Emprendimiento", emprendimiento.value, emprendimientos.map { it.asChoice() }) {
                emprendimiento.value = it.ifBlank { null }; estaciones.value = emptyList()
            }
            MultiPicker("Estaciones", estacionOptions, estaciones)
            MultiPicker("Artefactos", artefactoOptions, artefactos)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Encuesta", Modifier.weight(1f), color = Abior.textPrimary, fontWeight = FontWeight.Medium)
                Switch(checked = encuestaOn.value, onCheckedChange = { encuestaOn.value = it })
            }
            if (encuestaOn.value) {
                OutlinedTextField(encuestaPregunta.value, { encuestaPregunta.value = it }, Modifier.fillMaxWidth(), label = { Text("Pregunta") })
                // Each edit replaces the whole list with only index i changed, since assigning a
                // new list is what the state observes.
                encuestaOpciones.forEachIndexed { i, opcion ->
                    OutlinedTextField(opcion, { v -> encuestaOpciones = encuestaOpciones.mapIndexed { j, o -> if (j == i) v else o } },
                        Modifier.fillMaxWidth(), label = { Text("Opción ${i + 1}") })
                }
                if (encuestaOpciones.size < 10) TextButton(onClick = { encuestaOpciones = encuestaOpciones + "" }) { Text("+ Opción") }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(encuestaMultiple.value, { encuestaMultiple.value = it })
                    Text("Respuesta múltiple", color = Abior.textSecondary, fontSize = 13.sp)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    listOf(1, 3, 7).forEach { d ->
                        FilterChip(encuestaDuracionDias.intValue == d, { encuestaDuracionDias.intValue = d }, { Text("$d d") })
                    }
                }
            }
            error.value?.let { Text(it, color = Abior.accentDanger, fontSize = 12.sp) }
            // Read once per composition. The button is enabled only when this is non-null, which
            // is what lets the click handler use emp!!.
            val emp = emprendimiento.value
            // Enabled only when no submission is running, an emprendimiento is chosen and there is
            // some content: text, at least one image, or a switched-on poll that is valid. A poll
            // with one option and no text or image leaves the button off.
            Button(
                onClick = {
                    scope.launch {
                        // The success callback sets done before onPublished, so leaving the screen
                        // afterwards saves no draft of the sent post.
                        publishCrearPublicacion(
                            emp!!, encuestaValida, opcionesLimpias, context, haptics, { done = true; onPublished() },
                            submitting, visibility, text, entidad, encuestaOn, encuestaPregunta, encuestaMultiple,
                            encuestaDuracionDias, selectedUris, artefactos, estaciones, draftStore, error,
                        )
                    }
                },
                enabled = !submitting.value && emp != null &&
                    (text.value.isNotBlank() || selectedUris.value.isNotEmpty() || (encuestaOn.value && encuestaValida)),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (submitting.value) "Publicando…" else "Publicar") }
        }
    }
}

/**
 * ChoicePicker takes options as maps with value and label keys, and the option's id becomes the
 * value.
 */
private fun PickerOption.asChoice(): Map<String, Any?> = mapOf("value" to id, "label" to alias)

/** Chips of [options]; each tap adds its id to [selected] or takes it out. */
@Composable
private fun MultiPicker(label: String, options: List<PickerOption>, selected: MutableState<List<String>>) {
    // With no options, the picker is not shown at all, label included.
    if (options.isEmpty()) return
    Text(label, color = Abior.textPrimary, fontWeight = FontWeight.Medium)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { o ->
            val on = o.id in selected.value
            // Tapping toggles membership. Ids selected earlier but absent from options, such as
            // ones restored from a draft, stay selected and untouched.
            FilterChip(on, { selected.value = if (on) selected.value - o.id else selected.value + o.id }, { Text(o.alias) })
        }
    }
}

/** The chosen images in order, each with its move-left, remove and move-right actions. */
@Composable
private fun MediaCarousel(uris: List<Uri>, onRemove: (Int) -> Unit, onMoveLeft: (Int) -> Unit, onMoveRight: (Int) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(uris.size, key = MediaCarouselItemKey({ _, uri -> uri.toString() }, uris), contentType = MediaCarouselItemPlaceholder(uris)) { idx ->
            Box(Modifier.size(112.dp)) {
                AsyncImage(model = uris[idx], contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                Row(Modifier.align(Alignment.BottomCenter)) {
                    // Disabled on the first image, and the right arrow below is disabled on the
                    // last, so move never gets an index outside the list.
                    IconButton(onClick = MoveLeftAction(onMoveLeft, idx), enabled = idx > 0) {
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Mover a la izquierda", tint = Abior.textPrimary)
                    }
                    IconButton(onClick = RemoveMediaAction(onRemove, idx)) { Icon(Icons.Filled.Close, "Quitar", tint = Abior.textPrimary) }
                    IconButton(onClick = MoveRightAction(onMoveRight, idx), enabled = idx < uris.lastIndex) {
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Mover a la derecha", tint = Abior.textPrimary)
                    }
                }
            }
        }
    }
}
