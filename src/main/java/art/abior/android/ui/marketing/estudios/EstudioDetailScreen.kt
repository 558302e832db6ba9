/*
 * Shows one market study. The screen loads the study once by id, and its tab row then picks what
 * the scrolling body shows. Resumen and Versiones read the loaded map directly. Swot, Cualitativo
 * and the model tabs each run their own request and keep the results in local state. Record lists
 * open items through the router callback, while hallazgo rows hold their own plan state and launch
 * crearPlan from their own coroutine scope. Freezing runs congelarEstudio with the screen's study,
 * error and busy holders.
 */
package art.abior.android.ui.marketing.estudios

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.AbiorTabRow
import art.abior.android.ui.shared.DetailFieldsCard
import art.abior.android.ui.shared.LocalRefreshKey
import art.abior.android.ui.shared.MODEL_ENDPOINTS
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.shared.apiBaseUrl
import art.abior.android.ui.shared.extractListResults
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.launch

/** The four quadrants of a SWOT analysis, as its items name them in `tipo`. */
private val SWOT_CUADRANTES = listOf("fortaleza" to "Fortalezas", "debilidad" to "Debilidades", "oportunidad" to "Oportunidades", "amenaza" to "Amenazas")

/**
 * A market study (estudio de mercado) over its [EstudioSubTab]s: its fields; the segmentos,
 * competidores, hallazgos (each with its action plan, [crearPlan]) and encuestas (answer and
 * metrics) filed under it; its interviews and trends; its SWOT analyses with their items; and its
 * freeze into a fixed version ([congelarEstudio]). Items open through [onOpen] (the router), "+"
 * opens the create form of the tab's model through [onCreate].
 */
@Composable
fun EstudioDetailScreen(
    estudioId: String,
    onBack: () -> Unit,
    onOpen: (String, String) -> Unit,
    onCreate: (modelType: String, emprendimientoId: String) -> Unit,
    onEncuestaMetricas: (String) -> Unit,
) {
    // estudio, errorMsg and congelando stay as MutableState objects rather than delegated vars,
    // because they are passed as objects to congelarEstudio.
    val estudio = remember { mutableStateOf<Map<String, Any?>?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val congelando = remember { mutableStateOf(false) }
    // loading separates a request still running from one that ended without a study; in both cases
    // estudio is null.
    var loading by remember { mutableStateOf(true) }
    var tab by remember { mutableStateOf(EstudioSubTab.Resumen) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(estudioId) {
        // A thrown call or a non-2xx status leaves estudio null, so once loading is false the body
        // shows the not-found text.
        runCatching { detalleEstudioRequest(estudioId) }.getOrNull()?.takeIf { it.isSuccessful }?.let { estudio.value = it.body() }
        loading = false
    }

    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        val e = estudio.value
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { BackIcon() }
            // The title falls back from titulo to alias to Estudio. Only a missing or null key
            // falls back, so an empty titulo shows an empty title.
            Text(e?.let { getFieldS(it, "titulo", getFieldS(it, "alias", "Estudio")) } ?: "Estudio", Modifier.weight(1f),
                color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            NotificationBellAuto()
        }
        if (e == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                if (loading) CircularProgressIndicator(color = Abior.accentPrimary) else Text("Estudio no encontrado.", color = Abior.textMuted)
            }
            // Ends the Column early, so the tab row and the tab bodies exist only once a study has
            // loaded.
            return@Column
        }
        // Tabs are keyed by enum name, and valueOf turns the selected key back into a tab, so
        // every key passed here must be an EstudioSubTab name.
        AbiorTabRow(EstudioSubTab.entries.map { it.name to it.label }, tab.name, { tab = EstudioSubTab.valueOf(it) })
        // Empty when the study has no emprendimiento; the create callback still receives it.
        val emprendimientoId = getFieldS(e, "emprendimiento")
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            when (tab) {
                // Lists scalar fields only: nulls, nested objects, arrays and id are skipped, so
                // {id: 7, titulo: X, tags: [...]} shows just titulo.
                EstudioSubTab.Resumen -> DetailFieldsCard(
                    e.filter { (k, v) -> v != null && v !is Map<*, *> && v !is List<*> && k != "id" }.map { (k, v) -> k to v.toString() },
                )
                EstudioSubTab.Swot -> SwotContent(estudioId)
                // Interviews and trends share this tab, and each list loads on its own.
                EstudioSubTab.Cualitativo -> {
                    EstudioModelList("entrevista", estudioId, onOpen)
                    EstudioModelList("tendencia", estudioId, onOpen)
                }
                EstudioSubTab.Versiones -> {
                    // Only a JSON boolean true counts as frozen; a missing key, null or the string
                    // "true" does not.
                    val congelado = e["congelado"] == true
                    DetailFieldsCard(listOf(
                        "Estado" to (if (congelado) "Congelado" else getFieldS(e, "status", "En edición")),
                        "Versión" to getFieldS(e, "version", "—"),
                        "Congelado el" to getFieldS(e, "congelado_at", "—"),
                    ))
                    // The freeze button exists only while the study is not frozen.
                    if (!congelado) {
                        // The click marks the freeze as running and clears the last error before
                        // launching, so the button disables at once. The scope is the screen's, so
                        // the call is cancelled if the screen leaves composition.
                        Button(
                            onClick = {
                                congelando.value = true
                                errorMsg.value = null
                                scope.launch { congelarEstudio(estudioId, estudio, errorMsg, congelando) }
                            },
                            enabled = !congelando.value, modifier = Modifier.fillMaxWidth(),
                        ) { Text(if (congelando.value) "Congelando…" else "Congelar versión") }
                    }
                    // Shown under the Versiones card whether or not the study is frozen.
                    errorMsg.value?.let { Text(it, color = Abior.accentDanger, fontSize = 12.sp) }
                }
                else -> {
                    // Every tab not matched above must carry a modelType, or this throws.
                    val modelType = tab.modelType!!
                    // Creation is scoped by the study's emprendimiento, not by the study id.
                    TextButton(onClick = { onCreate(modelType, emprendimientoId) }) { Text("+ ${tab.label}", color = Abior.accentPrimary) }
                    EstudioModelList(modelType, estudioId, onOpen, onEncuestaMetricas)
                }
            }
        }
    }
}

/** The records of [modelType] filed under the study, each opening its detail; hallazgos offer their plan, encuestas their metrics. */
@Composable
private fun EstudioModelList(
    modelType: String,
    estudioId: String,
    onOpen: (String, String) -> Unit,
    onEncuestaMetricas: (String) -> Unit = {},
) {
    // Keyed on modelType, so switching model resets to null and shows the spinner. A new study id
    // or refresh key keeps the old rows until the reload replaces them.
    var rows by remember(modelType) { mutableStateOf<List<Map<String, Any?>>?>(null) }
    // Reloads when the model, the study or the shared refresh key changes.
    LaunchedEffect(modelType, estudioId, LocalRefreshKey.current) {
        // A model with no endpoint entry makes no request.
        val endpoint = MODEL_ENDPOINTS[modelType] ?: return@LaunchedEffect
        // Filters the model's list endpoint by estudio. Any failure or empty body becomes an empty
        // list, shown as Sin registros.
        rows = runCatching { extractListResults(ApiClient.api.getListByUrl("${apiBaseUrl()}/$endpoint/?estudio=$estudioId").body()) }
            .getOrNull().orEmpty()
    }
    // Null means not yet loaded. The return draws the spinner and skips the list; this works
    // because both are Unit.
    val list = rows ?: return CircularProgressIndicator(color = Abior.accentPrimary)
    if (list.isEmpty()) Text("Sin registros.", color = Abior.textMuted, fontSize = 13.sp)
    list.forEach { row ->
        val id = getFieldS(row, "id")
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Abior.bgElevated)
                .clickable { onOpen(modelType, id) }.padding(12.dp),
        ) {
            // The label falls back through titulo, alias and nombre, then the record id.
            Text(getFieldS(row, "titulo", getFieldS(row, "alias", getFieldS(row, "nombre", id))), color = Abior.textPrimary, fontWeight = FontWeight.Medium)
            // desc_breve shows only when it holds non-blank text.
            getFieldS(row, "desc_breve").takeIf { it.isNotBlank() }?.let { Text(it, color = Abior.textMuted, fontSize = 12.sp) }
            // Only hallazgo and encuesta rows get an extra action; other models show the title and
            // description alone.
            when (modelType) {
                "hallazgo" -> HallazgoPlanAction(id, row, onOpen)
                "encuesta" -> TextButton(onClick = { onEncuestaMetricas(id) }) { Text("Métricas", color = Abior.accentPrimary) }
            }
        }
    }
}

/** A hallazgo's action plan: opens the plan derived from it, or derives one ([crearPlan]). */
@Composable
private fun HallazgoPlanAction(hallazgoId: String, row: Map<String, Any?>, onOpen: (String, String) -> Unit) {
    // Seeded from the list row and keyed on its id, so a reloaded row with the same id does not
    // reseed it. crearPlan receives this holder.
    val hallazgo = remember(hallazgoId) { mutableStateOf<Map<String, Any?>?>(row) }
    val error = remember { mutableStateOf<String?>(null) }
    val creandoPlan = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Only a string plan_derivado counts; a null, blank or non-string value offers plan creation
    // instead.
    val plan = hallazgo.value?.get("plan_derivado") as? String
    if (!plan.isNullOrBlank()) {
        TextButton(onClick = { onOpen("plan", plan) }) {
            // Shows the plan alias when present, otherwise the plan id.
            Text("Ver plan: ${hallazgo.value?.get("plan_derivado_alias") ?: plan}", color = Abior.accentPrimary)
        }
    } else {
        // Disabled while creandoPlan is true, so repeated taps don't launch overlapping requests
        // from this button.
        TextButton(onClick = {
            creandoPlan.value = true
            scope.launch { crearPlan(hallazgoId, hallazgo, error, creandoPlan) }
        }, enabled = !creandoPlan.value) { Text("Crear plan de accion", color = Abior.accentPrimary) }
    }
    error.value?.let { Text(it, color = Abior.accentDanger, fontSize = 12.sp) }
}

/** Each SWOT analysis of the study with its items by quadrant. */
@Composable
private fun SwotContent(estudioId: String) {
    // Each entry pairs one analysis with its items; null means still loading.
    var analisis by remember { mutableStateOf<List<Pair<Map<String, Any?>, List<Map<String, Any?>>>>?>(null) }
    // Keyed only on the study, so the shared refresh key does not reload this tab.
    LaunchedEffect(estudioId) {
        analisis = runCatching {
            // Requests run one after another: first the study's analyses, then one items request
            // per analysis. A failure in any of them shows the whole tab as empty.
            extractListResults(swotRequest(estudioId).body()).map { swot ->
                swot to extractListResults(swotItemsRequest(mutableStateOf(getFieldS(swot, "id"))).body())
            }
        }.getOrNull().orEmpty()
    }
    val list = analisis ?: return CircularProgressIndicator(color = Abior.accentPrimary)
    if (list.isEmpty()) Text("Sin análisis SWOT.", color = Abior.textMuted, fontSize = 13.sp)
    list.forEach { (swot, items) ->
        Text(getFieldS(swot, "titulo", getFieldS(swot, "alias", "SWOT")), color = Abior.textPrimary, fontWeight = FontWeight.SemiBold)
        // Quadrants always appear in SWOT_CUADRANTES order. Items whose tipo matches none of the
        // four are never listed, and empty quadrants are skipped.
        SWOT_CUADRANTES.forEach { (tipo, label) ->
            val deTipo = items.filter { getFieldS(it, "tipo") == tipo }
            if (deTipo.isNotEmpty()) {
                // A heading with its count, e.g. Fortalezas (3).
                Text("$label (${deTipo.size})", color = Abior.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                // Shows texto, else alias, else an empty bullet.
                deTipo.forEach { Text("• ${getFieldS(it, "texto", getFieldS(it, "alias"))}", color = Abior.textPrimary, fontSize = 13.sp) }
            }
        }
    }
}
