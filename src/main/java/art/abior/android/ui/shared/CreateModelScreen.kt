/*
 * Holds every form value as its own state: text fields in a map keyed by field name, and each
 * relation in a separate MutableState holder. The same holders go to RelationPickers, which writes
 * them, and then to createModelSubmit or saveEditedModel, which read them. A keyed effect loads
 * the backend schema and, when editing, the stored record. The visible field list is derived by
 * removing what the alias field, the relation pickers, the caller's parent ids and the image
 * picker already cover. Saving is gated on a non-blank alias and hands the reset of isSaving to
 * the save function it calls.
 */
package art.abior.android.ui.shared

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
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
import art.abior.android.data.model.ContextEmprendimiento
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.launch

/**
 * Formulario genérico de creación para un model key: alias más los campos editables del schema
 * del backend, y las relaciones que lee el envío (entidad, socio, ronda, proceso, quehacer,
 * artefactos, arvers, estaciones, perfiles, caminos, etapas, contenidos…), cada una con el selector
 * que llena su loader. Los ids de los padres (emprendimiento, quehacer, artefacto…) van al body y no
 * se vuelven a pedir; el envío lo hace [createModelSubmit]. Con [objectId] es el mismo formulario
 * para editar el registro guardado: carga sus valores ([loadModelResponse]) y guarda con
 * [saveEditedModel], con una imagen nueva donde el modelo la tiene.
 */
@Composable
fun CreateModelScreen(
    modelType: String,
    onBack: () -> Unit,
    onCreated: () -> Unit = {},
    emprendimientoId: String = "",
    entidadId: String = "",
    quehacerId: String = "",
    artefactoId: String = "",
    arverId: String = "",
    solicitudId: String = "",
    proveedorId: String = "",
    parentModelName: String = "",
    parentObjectId: String = "",
    objectId: String = "",
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A non-blank objectId is what switches the whole screen into edit mode.
    val editing = objectId.isNotBlank()
    // Without an entry in MODEL_TITLES, the title is built from the key. For example, "socio"
    // gives "Crear Socio", the label "Socio", and "Editar Socio" when editing.
    val createTitle = MODEL_TITLES[modelType] ?: "Crear ${modelType.replaceFirstChar { it.uppercase() }}"
    val label = createTitle.removePrefix("Crear ").ifBlank { modelType }
    val title = if (editing) "Editar $label" else createTitle
    // The values, fields and asksEmprendimiento are keyed on modelType, so a new model type starts
    // empty. The relation holders below have no key and keep their values.
    val values = remember(modelType) { mutableStateMapOf<String, String>() }
    var fields by remember(modelType) { mutableStateOf<List<CreateFieldDef>>(emptyList()) }
    var asksEmprendimiento by remember(modelType) { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }
    // Parent ids come from the caller; what the caller leaves empty is chosen below.
    val resolvedEmpId = remember { mutableStateOf(emprendimientoId) }
    val selectedQuehacerId = remember { mutableStateOf(quehacerId) }
    val selectedRelModelType = remember { mutableStateOf(parentModelName) }
    val selectedRelId = remember { mutableStateOf(parentObjectId) }
    // These are factories, so each remember call below gets its own holder.
    val emptyId = { mutableStateOf("") }
    val emptyIds = { mutableStateOf(emptySet<String>()) }
    val selectedEntidadId = remember { mutableStateOf(entidadId) }
    val selectedSocioId = remember { emptyId() }
    val selectedRondaId = remember { emptyId() }
    // Despite its group, this holds a date string. It is filled from "fecha" for dividendo and
    // from "fecha_vencimiento" otherwise.
    val selectedFechaVenc = remember { emptyId() }
    val selectedProcesoId = remember { emptyId() }
    val selectedCaminoPerfilId = remember { emptyId() }
    val selectedLeadPerfilId = remember { emptyId() }
    val selectedLeadEtapaId = remember { emptyId() }
    val selectedArtefactoIds = remember { emptyIds() }
    val selectedArverIds = remember { emptyIds() }
    val selectedEstacionIds = remember { emptyIds() }
    val selectedPerfilIds = remember { emptyIds() }
    val selectedCaminoIds = remember { emptyIds() }
    val selectedCaminoetapaIds = remember { emptyIds() }
    val selectedContenidoIds = remember { emptyIds() }
    val selectedImageUri = remember { mutableStateOf<Uri?>(null) }
    // This is recomputed on every composition. The same set hides those schema fields here and
    // decides which pickers are shown.
    val relations = relationKeys(modelType, editing)
    // In edit mode the picture is picked as an image, not typed as its URL.
    val takesImage = editing && modelType in listOf("entidad", "emprendimiento", "artefacto", "arver")

    // If the schema fails to load, the form falls back to an empty field list, leaving only the
    // alias and the pickers.
    LaunchedEffect(modelType) {
        val defs = try { getFieldDefs(modelType) } catch (_: Exception) { emptyList() }
        // The emprendimiento picker is shown only when the caller gave no id and the schema has
        // that field, and then only while creating or when editing an artefacto.
        asksEmprendimiento = emprendimientoId.isBlank() && defs.any { it.key == "emprendimiento" } &&
            (!editing || modelType == "artefacto")
        // A stored record fills the form; list values (many-to-many) are edited by the pickers only,
        // and nested objects are not edited here.
        val stored = if (editing) {
            // A failed or non-success load shows a toast, leaves the screen and returns before any
            // field is set.
            val loaded = try { loadModelResponse(modelType, objectId)?.takeIf { it.isSuccessful }?.body() } catch (_: Exception) { null }
            if (loaded == null) {
                Toast.makeText(context, "No se pudo cargar el registro", Toast.LENGTH_SHORT).show()
                onBack()
                return@LaunchedEffect
            }
            loaded
        } else emptyMap()
        // Fields already supplied by the parent context or by a relation picker are not asked again.
        val given = listOfNotNull(parentModelName, "entidad".takeIf { entidadId.isNotBlank() }, "solicitud".takeIf { solicitudId.isNotBlank() })
        // A field is hidden if it is the alias or emprendimiento, covered by a picker or by the
        // caller, or holds a stored list or object. In edit mode with an image picker, logo and
        // imagen are also hidden. For example, editing an artefacto whose stored estacion is a
        // list drops that field from the form.
        fields = defs
            .filter { it.key != "alias" && it.key != "emprendimiento" && it.key !in relations && it.key !in given && stored[it.key] !is List<*> && stored[it.key] !is Map<*, *> &&
                !(takesImage && it.key in listOf("logo", "imagen")) }
            .map {
                CreateFieldDef(
                    it.key, it.label, it.icon, it.multiline, it.numeric, it.decimal, it.boolean,
                    it.fkEndpoint, it.fkLabelKey, it.choices, it.helpText, null, it.date, it.datetime,
                )
            }
        // Only the alias and the visible fields are copied into values, through formValue. The
        // relation holders are set unconditionally, so a missing key yields "" or an empty set.
        // The stored perfil fills both perfil holders, since only one of them is read for a given
        // model.
        if (editing) {
            (listOf("alias") + fields.map { it.key }).forEach { k -> stored[k]?.let { values[k] = formValue(it) } }
            stored["emprendimiento"]?.let { resolvedEmpId.value = formValue(it) }
            stored["entidad"]?.let { selectedEntidadId.value = formValue(it) }
            selectedSocioId.value = formValue(stored["socio"])
            selectedRondaId.value = formValue(stored["ronda"])
            selectedFechaVenc.value = formValue(stored[if (modelType == "dividendo") "fecha" else "fecha_vencimiento"])
            selectedProcesoId.value = formValue(stored["proceso"])
            selectedLeadPerfilId.value = formValue(stored["perfil"])
            selectedCaminoPerfilId.value = formValue(stored["perfil"])
            selectedLeadEtapaId.value = formValue(stored["etapa"])
            selectedArtefactoIds.value = formIds(stored["artefacto"])
            selectedEstacionIds.value = formIds(stored["estacion"])
            selectedPerfilIds.value = formIds(stored["perfiles"])
            selectedCaminoIds.value = formIds(stored["caminos"])
            selectedCaminoetapaIds.value = formIds(stored["caminoetapa"])
            selectedContenidoIds.value = formIds(stored["contenidos"])
        }
    }

    Column(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        AbiorTopBar(showLogo = false, showEndIcons = false) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = Abior.textPrimary)
            }
            Text(title, modifier = Modifier.weight(1f), color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
        ) {
            // The alias field is always shown first and is the only field this screen requires.
            OutlinedTextField(
                value = values["alias"] ?: "",
                onValueChange = { values["alias"] = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nombre *") },
                singleLine = true,
            )
            fields.forEach { f ->
                Spacer(Modifier.height(12.dp))
                CreateFieldInput(f, values[f.key] ?: "") { values[f.key] = it }
            }
            // The entidad, quehacer and related-record pickers are offered only when creating with
            // that id left blank. Artefactos are asked whenever the caller gave no artefactoId,
            // even while editing.
            RelationPickers(
                modelType, editing, relations, asksEmprendimiento, entidadId.isBlank() && !editing,
                quehacerId.isBlank() && !editing, parentModelName.isBlank() && !editing,
                artefactoId.isBlank(), arverId.isBlank() && !editing,
                resolvedEmpId, selectedEntidadId, selectedSocioId, selectedRondaId, selectedFechaVenc,
                selectedProcesoId, selectedQuehacerId, selectedRelModelType, selectedRelId,
                selectedCaminoPerfilId, selectedLeadPerfilId, selectedLeadEtapaId, selectedArtefactoIds,
                selectedArverIds, selectedEstacionIds, selectedPerfilIds, selectedCaminoIds,
                selectedCaminoetapaIds, selectedContenidoIds,
            )
            if (takesImage) {
                // The launcher is registered only when takesImage is true. Its callback forwards
                // the picked uri to onImagePicked together with a setter for selectedImageUri.
                val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
                    onImagePicked({ selectedImageUri.value = it as? Uri }, uri)
                }
                Spacer(Modifier.height(12.dp))
                OutlinedButton(onClick = { pickImage(picker) }, modifier = Modifier.fillMaxWidth()) {
                    imagePickerButtonContent(selectedImageUri.value)
                }
            }
            Spacer(Modifier.height(20.dp))
            // The alias is trimmed before the blank check, so whitespace alone counts as blank and
            // nothing is sent. isSaving is set before the launch, and resetting it is left to the
            // save function that receives it.
            Button(
                onClick = {
                    val alias = values["alias"].orEmpty().trim()
                    if (alias.isBlank()) {
                        Toast.makeText(context, "El nombre es obligatorio", Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    isSaving.value = true
                    scope.launch {
                        if (editing) {
                            // The edit sends only the alias and the currently visible fields, with
                            // the trimmed alias replacing the typed one. The result is wrapped in
                            // a fresh MutableState because that is the form saveEditedModel takes.
                            saveEditedModel(
                                modelType, context, label, onBack,
                                mutableStateOf(values.filterKeys { k -> k == "alias" || fields.any { it.key == k } } + ("alias" to alias)),
                                resolvedEmpId, selectedArtefactoIds, selectedEstacionIds, selectedProcesoId,
                                selectedSocioId, selectedRondaId, selectedFechaVenc, selectedPerfilIds,
                                selectedCaminoIds, selectedCaminoetapaIds, selectedContenidoIds,
                                selectedLeadPerfilId, selectedLeadEtapaId, selectedCaminoPerfilId, objectId,
                                selectedImageUri, isSaving,
                            )
                        } else {
                            createModelSubmit(
                                values, fields, modelType, solicitudId, entidadId, artefactoId,
                                parentModelName, parentObjectId, proveedorId, arverId, context, label,
                                onCreated, onBack, resolvedEmpId, selectedEntidadId, selectedSocioId,
                                selectedRondaId, selectedFechaVenc, selectedArtefactoIds, selectedArverIds,
                                selectedEstacionIds, selectedPerfilIds, selectedCaminoIds,
                                selectedCaminoetapaIds, selectedContenidoIds, selectedCaminoPerfilId,
                                selectedLeadPerfilId, selectedLeadEtapaId, selectedProcesoId, alias,
                                selectedQuehacerId, selectedRelModelType, selectedRelId, isSaving,
                            )
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSaving.value,
            ) {
                Text(if (isSaving.value) "Guardando…" else if (editing) "Guardar" else "Crear", fontSize = 13.sp)
            }
        }
    }
}

/**
 * The body keys that [createModelSubmit] (or, when [editing], [saveEditedModel]) fills from a
 * relation picker for [modelType]; the schema's fields of the same name are not shown again.
 */
private fun relationKeys(modelType: String, editing: Boolean): Set<String> = when (modelType) {
    "emprendimiento" -> if (editing) emptySet() else setOf("entidad")
    "notaconv" -> setOf("socio", "ronda", "fecha_vencimiento")
    "dividendo" -> setOf("socio", "fecha")
    "procedpaso", "proceso", "funcion" -> setOf("artefacto", "arver", "estacion")
    "procedimiento" -> setOf("artefacto", "arver", "estacion", "proceso")
    "campana" -> setOf("perfiles", "caminos", "caminoetapa", "contenidos")
    "camino" -> setOf("perfil")
    "lead" -> setOf("perfil", "etapa")
    "tarea" -> if (editing) emptySet() else setOf("quehacer")
    else -> emptySet()
}

/** The models a new tarea can be related to: the keys [fetchRelatedResponse] lists. */
private val RELATABLE_MODELS = listOf(
    "marketing.campana" to "Campaña", "finanzas.ingreso" to "Ingreso", "finanzas.egreso" to "Egreso",
    "diseno.propuesta" to "Propuesta", "diseno.votacion" to "Votación", "compras.proveedor" to "Proveedor",
    "compras.articulocompra" to "Artículo de compra", "logistica.sku" to "SKU", "logistica.almacen" to "Almacén",
)

/** A stored value as the form's text: ids and strings as they are, whole numbers without ".0". */
private fun formValue(v: Any?): String = when (v) {
    // Whole Doubles lose their decimal part and others keep theirs, for example 3.0 becomes "3"
    // and 2.5 stays "2.5". Every other type uses toString.
    null -> ""
    is Double -> if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()
    else -> v.toString()
}

/** A stored relation (one id or a list of ids) as a set of ids. */
private fun formIds(v: Any?): Set<String> = (v as? List<*>)?.mapNotNull { it as? String }?.toSet() ?: setOfNotNull(v as? String)

/** (id, alias) pairs of a list response's records. */
private fun idAliases(rows: List<Map<String, Any?>>?): List<Pair<String, String>> =
    rows.orEmpty().mapNotNull { m -> (m["id"] as? String)?.let { it to (m["alias"]?.toString() ?: it) } }

/**
 * The relation pickers of [modelType]: each list comes from its loader once the entidad or
 * emprendimiento it depends on is known, and each choice goes to the state the save reads.
 */
@Composable
private fun RelationPickers(
    modelType: String,
    editing: Boolean,
    relations: Set<String>,
    asksEmprendimiento: Boolean,
    asksEntidad: Boolean,
    asksQuehacer: Boolean,
    asksRelated: Boolean,
    asksArtefactos: Boolean,
    asksArvers: Boolean,
    resolvedEmpId: MutableState<String>,
    selectedEntidadId: MutableState<String>,
    selectedSocioId: MutableState<String>,
    selectedRondaId: MutableState<String>,
    selectedFechaVenc: MutableState<String>,
    selectedProcesoId: MutableState<String>,
    selectedQuehacerId: MutableState<String>,
    selectedRelModelType: MutableState<String>,
    selectedRelId: MutableState<String>,
    selectedCaminoPerfilId: MutableState<String>,
    selectedLeadPerfilId: MutableState<String>,
    selectedLeadEtapaId: MutableState<String>,
    selectedArtefactoIds: MutableState<Set<String>>,
    selectedArverIds: MutableState<Set<String>>,
    selectedEstacionIds: MutableState<Set<String>>,
    selectedPerfilIds: MutableState<Set<String>>,
    selectedCaminoIds: MutableState<Set<String>>,
    selectedCaminoetapaIds: MutableState<Set<String>>,
    selectedContenidoIds: MutableState<Set<String>>,
) {
    val api = ApiClient.api
    // Marketing models load perfiles, and some also load etapas, caminos and contenidos, from the
    // emprendimiento.
    val mkt = modelType in listOf("campana", "camino", "lead")
    // Entidad is offered as a choice only for these three models, and only when asksEntidad holds.
    val asksEntidadChoice = asksEntidad && modelType in listOf("emprendimiento", "notaconv", "dividendo")
    // The user context is fetched only when it is needed, either to choose an emprendimiento or to
    // list estaciones.
    val usesContext = asksEmprendimiento || "estacion" in relations
    var emprendimientos by remember { mutableStateOf<List<ContextEmprendimiento>>(emptyList()) }
    var entidades by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    var socios by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    var rondas by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    var procesos by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    var perfiles by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    var caminos by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    var etapas by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    var contenidos by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    val quehaceres = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    val loadingQuehaceres = remember { mutableStateOf(true) }
    val instances = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    val loadingInstances = remember { mutableStateOf(false) }

    // Keyed on the flag, so the fetch runs once it is needed. Any failure leaves the list empty.
    LaunchedEffect(usesContext) {
        if (usesContext) emprendimientos = runCatching { fetchUserContext().body()?.emprendimientos }.getOrNull().orEmpty()
    }
    // Runs once. Entidades and quehaceres do not depend on another choice.
    LaunchedEffect(Unit) {
        if (asksEntidadChoice) entidades = idAliases(runCatching { fetchEntidades().body() }.getOrNull())
        if (asksQuehacer && modelType == "tarea") loadQuehaceres(quehaceres, loadingQuehaceres)
    }
    // Re-runs each time the entidad changes. It does nothing for models without socio or while no
    // entidad is chosen. Rondas are loaded too only when ronda is a relation, which is notaconv.
    LaunchedEffect(selectedEntidadId.value) {
        if ("socio" !in relations || selectedEntidadId.value.isBlank()) return@LaunchedEffect
        socios = runCatching { loadSocios(api, selectedEntidadId).body()?.results?.map { it.id to it.alias } }.getOrNull().orEmpty()
        if ("ronda" in relations) rondas = runCatching { loadRondas(api, selectedEntidadId).body()?.results?.map { it.id to it.alias } }.getOrNull().orEmpty()
    }
    // The early returns form a chain. For example, procedimiento loads only procesos, camino loads
    // perfiles, lead loads perfiles and etapas, and campana loads perfiles, etapas, caminos and
    // contenidos.
    LaunchedEffect(resolvedEmpId.value) {
        if (resolvedEmpId.value.isBlank()) return@LaunchedEffect
        if ("proceso" in relations) procesos = runCatching { loadProcesos(resolvedEmpId).body()?.results?.map { it.id to it.alias } }.getOrNull().orEmpty()
        if (!mkt) return@LaunchedEffect
        perfiles = idAliases(runCatching { loadPerfilesMkt(api, resolvedEmpId).body()?.results }.getOrNull())
        if (modelType == "camino") return@LaunchedEffect
        etapas = idAliases(runCatching { fetchCaminoEtapas(api, resolvedEmpId).body()?.results }.getOrNull())
        if (modelType != "campana") return@LaunchedEffect
        caminos = idAliases(runCatching { fetchCamResp(api, resolvedEmpId).body()?.results }.getOrNull())
        contenidos = idAliases(runCatching { fetchContResp(resolvedEmpId).body()?.results }.getOrNull())
    }
    // Picking another related model clears the chosen record first, so an id from the previous
    // model is not kept. The loading flag is raised before the fetch.
    LaunchedEffect(selectedRelModelType.value) {
        if (!asksRelated || selectedRelModelType.value.isBlank()) return@LaunchedEffect
        selectedRelId.value = ""
        loadingInstances.value = true
        loadInstances(RelatableModelDef(selectedRelModelType.value), instances, loadingInstances)
    }

    // The emprendimiento's own artefactos, their arvers and its estaciones, from the user context.
    val emps = emprendimientos.filter { resolvedEmpId.value.isBlank() || it.id == resolvedEmpId.value }
    // With no emprendimiento chosen, emps covers all of the user's emprendimientos, so the
    // artefactos, arvers and estaciones of every one are offered.
    val artefactos = emps.flatMap { it.artefactos }
    // Both helpers convert (id, label) pairs into the value and label maps the pickers take. The
    // multi-select result is turned back into a set, which drops duplicates.
    @Composable fun one(label: String, options: List<Pair<String, String>>, state: MutableState<String>) {
        Spacer(Modifier.height(12.dp))
        ChoicePicker(label, state.value, options.map { (v, l) -> mapOf("value" to v, "label" to l) }) { state.value = it }
    }
    @Composable fun many(label: String, options: List<Pair<String, String>>, state: MutableState<Set<String>>) {
        Spacer(Modifier.height(12.dp))
        MultiSelectPicker(label, null, state.value.toList(), options.map { (v, l) -> mapOf("value" to v, "label" to l) }) {
            state.value = it.toSet()
        }
    }
    if (asksEmprendimiento) one("Emprendimiento", emprendimientos.map { it.id to it.alias }, resolvedEmpId)
    if (asksEntidadChoice) one("Entidad", entidades, selectedEntidadId)
    if ("socio" in relations) one("Socio", socios, selectedSocioId)
    if ("ronda" in relations) one("Ronda", rondas, selectedRondaId)
    // Both date keys write into the same holder. Only the label differs for dividendo.
    if ("fecha" in relations || "fecha_vencimiento" in relations) {
        Spacer(Modifier.height(12.dp))
        DatePickerField(if (modelType == "dividendo") "Fecha" else "Fecha de vencimiento", selectedFechaVenc.value, { selectedFechaVenc.value = it })
    }
    if ("proceso" in relations) one("Proceso", procesos, selectedProcesoId)
    // Artefactos and arvers are asked only when the caller did not already fix an artefacto or
    // arver.
    if ("artefacto" in relations && asksArtefactos) many("Artefactos", artefactos.map { it.id to it.alias }, selectedArtefactoIds)
    if ("arver" in relations && asksArvers) many("Arvers", artefactos.flatMap { it.arvers }.map { it.id to it.alias }, selectedArverIds)
    if ("estacion" in relations) many("Estaciones", emps.flatMap { it.estaciones }.map { it.id to it.alias }, selectedEstacionIds)
    if (modelType == "campana") {
        many("Perfiles", perfiles, selectedPerfilIds)
        many("Caminos", caminos, selectedCaminoIds)
        many("Etapas", etapas, selectedCaminoetapaIds)
        many("Contenidos", contenidos, selectedContenidoIds)
    }
    if (modelType == "camino") one("Perfil", perfiles, selectedCaminoPerfilId)
    if (modelType == "lead") {
        one("Perfil", perfiles, selectedLeadPerfilId)
        one("Etapa", etapas, selectedLeadEtapaId)
    }
    // The related-record picker appears only after a model is chosen. Its options are whatever
    // loadInstances last put into instances.
    if (modelType == "tarea" && asksQuehacer) one("Quehacer", quehaceres.value, selectedQuehacerId)
    if (modelType == "tarea" && asksRelated) {
        one("Relacionada con", RELATABLE_MODELS, selectedRelModelType)
        if (selectedRelModelType.value.isNotBlank()) one("Registro", instances.value, selectedRelId)
    }
}

/** Un campo del formulario de creación según sus flags; el valor siempre se guarda como texto. */
@Composable
private fun CreateFieldInput(f: CreateFieldDef, value: String, onChange: (String) -> Unit) {
    // The when picks the first flag that matches: boolean, then choices, then a foreign key, date,
    // datetime, and plain text last. So a field that is both boolean and has choices is drawn as a
    // switch.
    val fkEndpoint = f.fkEndpoint
    when {
        f.boolean -> Row(verticalAlignment = Alignment.CenterVertically) {
            // The value is stored as "true" or "false". Any other stored text shows the switch as
            // off.
            Switch(checked = value == "true", onCheckedChange = { onChange(it.toString()) })
            Spacer(Modifier.width(8.dp))
            Text(f.label, color = Abior.textSecondary, fontSize = 13.sp)
        }
        !f.choices.isNullOrEmpty() -> ChoicePicker(
            f.label, value, f.choices.map { (v, l) -> mapOf("value" to v, "label" to l) }, onChange,
        )
        fkEndpoint != null -> {
            // The options are remembered per endpoint, so they are fetched again only when the
            // endpoint changes. Any fetch error, or a non-success response, leaves the list empty.
            var options by remember(fkEndpoint) { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }
            LaunchedEffect(fkEndpoint) {
                try {
                    // The endpoint is trimmed of slashes and rejoined with one trailing slash, so
                    // "/a/b" becomes "<base>/a/b/".
                    val resp = genericListCall("${apiBaseUrl()}/${fkEndpoint.trim('/')}/")
                    if (resp.isSuccessful) options = extractListResults(resp.body())
                } catch (_: Exception) {}
            }
            // Each option is labelled by fkLabelKey, falling back to the id, and then to "".
            ChoicePicker(
                f.label,
                value,
                options.map { mapOf("value" to (it["id"]?.toString() ?: ""), "label" to (it[f.fkLabelKey]?.toString() ?: it["id"]?.toString() ?: "")) },
                onChange,
            )
        }
        f.date -> DatePickerField(label = f.label, value = value, onChange = onChange, helpText = f.helpText)
        f.datetime -> DateTimePickerField(label = f.label, value = value, onChange = onChange, helpText = f.helpText)
        else -> OutlinedTextField(
            value = value,
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(f.label) },
            supportingText = f.helpText?.let { { Text(it) } },
            minLines = if (f.multiline) 3 else 1,
            keyboardOptions = if (f.numeric || f.decimal) KeyboardOptions(keyboardType = KeyboardType.Decimal) else KeyboardOptions.Default,
        )
    }
}
