/*
 * Builds the artefacto detail screen. The top-level composable loads the artefacto's record and
 * then, in order, the emprendimiento with the same id from the user context. It hands
 * DepartmentDetailScreen the tab labels and a lambda that picks the tab body from the selected
 * main and sub label. Each tab body loads its own data in a LaunchedEffect on Dispatchers.IO and
 * wraps it in runCatching, so a failed request leaves empty lists rather than an error. Módulos
 * and Componentes share the parentEmp state and load again once the emprendimiento is known.
 */
package art.abior.android.ui.artefactos

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Layers
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Science
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import art.abior.android.ui.credacs.CredacsTab
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ArverDto
import art.abior.android.data.model.CapituloDto
import art.abior.android.data.model.ComponenteDto
import art.abior.android.data.model.ContextEmprendimiento
import art.abior.android.data.model.CursoDto
import art.abior.android.data.model.HojaArtefaDto
import art.abior.android.data.model.ManualDto
import art.abior.android.data.model.ModuloDto
import art.abior.android.data.model.TestArtefaDto
import art.abior.android.data.model.TestVersionDto
import art.abior.android.ui.shared.AvisosTab
import art.abior.android.ui.shared.DepartmentDetailScreen
import art.abior.android.ui.shared.DetailFieldsCard
import art.abior.android.ui.shared.LocalOnSearchResultClick
import art.abior.android.ui.shared.ParentRecordsTab
import art.abior.android.ui.shared.RecordListTab
import art.abior.android.ui.shared.SUB_TAB_MODELS
import art.abior.android.ui.shared.ScrollingTab
import art.abior.android.ui.shared.SectionHeader
import art.abior.android.ui.shared.recordFields
import art.abior.android.ui.tasks.toStatusPillError
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The main tabs of an artefacto with their sub-tabs' labels (Legal and Cursos have none). */
@Composable
private fun artefactoTabs(): List<Pair<String, List<String>>> = ArtMainTab.entries.map { tab ->
    stringResource(tab.labelRes) to when (tab) {
        // Resumen's sub-tab labels come from the entries' label property, not from string
        // resources, so the Resumen routing below compares against that same property.
        ArtMainTab.Resumen -> ArtResumenTab.entries.map { it.label }
        ArtMainTab.Compras -> AtComprasTab.entries.map { stringResource(it.labelRes) }
        ArtMainTab.Desarrollo -> AtDesarTab.entries.map { stringResource(it.labelRes) }
        ArtMainTab.Diseno -> AtDisenoTab.entries.map { stringResource(it.labelRes) }
        ArtMainTab.Finanzas -> AtFinanzasTab.entries.map { stringResource(it.labelRes) }
        ArtMainTab.Logistica -> AtLogisticaTab.entries.map { stringResource(it.labelRes) }
        ArtMainTab.Marketing -> AtMarketingTab.entries.map { stringResource(it.labelRes) }
        ArtMainTab.Organizacion -> AtOrganizacionTab.entries.map { stringResource(it.labelRes) }
        ArtMainTab.Soporte -> AtSoporteTab.entries.map { stringResource(it.labelRes) }
        // These two main tabs have no sub-tabs, so their body is chosen by the main label alone.
        ArtMainTab.Legal, ArtMainTab.Cursos -> emptyList()
    }
}

/**
 * An artefacto: its department tabs over the artefacto's records. Resumen holds its fields, its
 * versions (arvers), manuales with their capítulos and hojas and its test artefactos, then its
 * directrices and avisos; Diseño's módulos and componentes can be made obsolete; Cursos lists the
 * courses to enrol in; the other sub-tabs list their model under the artefacto, "+" creating one
 * ([onCreate] gets the model type).
 */
@Composable
fun ArtefactoDetailScreen(
    artefactoId: String,
    onBack: () -> Unit,
    onEdit: () -> Unit = {},
    onCreate: (String) -> Unit = {},
) {
    val api = ApiClient.api
    val open = LocalOnSearchResultClick.current
    // The map starts empty, so the title is "" and the fields card has nothing to show until the
    // record arrives.
    var data by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    val parentEmp = remember { mutableStateOf<ContextEmprendimiento?>(null) }
    LaunchedEffect(artefactoId) {
        // A thrown request and a null body both end as an empty map, and the screen keeps
        // rendering.
        data = runCatching { withContext(Dispatchers.IO) { ArtefactoRequest1(api, artefactoId)().body() } }.getOrNull().orEmpty()
        // This must run after the record loads, because the emprendimiento id comes from it.
        val empId = data["emprendimiento"] as? String
        // parentEmp stays null when the user context fails or lists no emprendimiento with that
        // id.
        parentEmp.value = runCatching { withContext(Dispatchers.IO) { UserContextRequest(api)().body() } }.getOrNull()
            ?.emprendimientos?.firstOrNull { it.id == empId }
    }
    val tabs = artefactoTabs()
    // The alias falls back to "" while the record is loading or when it has no alias.
    DepartmentDetailScreen("artefacto", artefactoId, data["alias"] as? String ?: "", tabs, onBack, onEdit) { main, sub ->
        val desar = AtDesarTab.entries.firstOrNull { stringResource(it.labelRes) == sub }
        when {
            // Indexing tabs by ordinal works because artefactoTabs maps ArtMainTab.entries in
            // declaration order.
            main == tabs[ArtMainTab.Resumen.ordinal].first -> when (sub) {
                ArtResumenTab.General.label -> ArtefactoGeneralTab(api, artefactoId, data)
                ArtResumenTab.Directrices.label -> ScrollingTab {
                    // A missing or blank directrices value shows "Sin directrices".
                    Text((data["directrices"] as? String).orEmpty().ifBlank { "Sin directrices" }, Modifier.padding(vertical = 16.dp),
                        color = Abior.textSecondary, fontSize = 14.sp)
                }
                else -> AvisosTab({ artefactoAvisosResp(api, artefactoId) }, { artefactoAvisosAll(api, artefactoId) })
            }
            main == tabs[ArtMainTab.Legal.ordinal].first -> ScrollingTab {
                val empId = data["emprendimiento"] as? String
                if (empId != null) TextButton(onClick = { open("emprendimiento", empId) }) {
                    // The label prefers the record's emprendimiento_alias, then the alias from the
                    // user context, and finally the raw id.
                    Text("Emprendimiento: ${data["emprendimiento_alias"] as? String ?: parentEmp.value?.alias ?: empId}", color = Abior.accentPrimary)
                }
            }
            main == tabs[ArtMainTab.Cursos.ordinal].first -> CursosTab(api, artefactoId)
            desar == AtDesarTab.Credacs -> CredacsTab(context = "artefacto", objectId = artefactoId, modifier = Modifier.fillMaxSize())
            // Planes uses its own request instead of ParentRecordsTab, but "+" still creates a
            // "plan".
            desar == AtDesarTab.Planes -> RecordListTab("plan", { PlanesRequest(api, artefactoId)() }) { onCreate("plan") }
            desar != null -> ParentRecordsTab(desar.modelType, "artefacto", artefactoId) { onCreate(desar.modelType) }
            // Módulos and Componentes receive the parentEmp state itself, not its value, so they
            // can reload when it changes.
            sub == stringResource(AtDisenoTab.Modulos.labelRes) -> ModulosTab(api, artefactoId, parentEmp) { onCreate("modulo") }
            sub == stringResource(AtDisenoTab.Componentes.labelRes) -> ComponentesTab(api, artefactoId, parentEmp) { onCreate("componente") }
            else -> {
                // getValue throws NoSuchElementException for a missing key, so every main/sub pair
                // that reaches here must appear in SUB_TAB_MODELS. For example, a Compras sub-tab
                // labelled X needs the key "Compras/X".
                val model = SUB_TAB_MODELS.getValue("$main/$sub")
                ParentRecordsTab(model, "artefacto", artefactoId) { onCreate(model) }
            }
        }
    }
}

/** A row of a section that opens its record; [indent] sets hojas under capítulos under manuales. */
@Composable
internal fun LinkRow(text: String, indent: Int = 0, trailing: @Composable () -> Unit = {}, onClick: () -> Unit) {
    // Start padding is 16dp per indent level: 0 for manuales, 32dp for hojas at indent 2.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(start = (16 * indent).dp, top = 10.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // Only indent 1 uses the secondary text colour. Indents 0 and 2 both use the primary
        // colour.
        Text(text, Modifier.weight(1f), color = if (indent == 1) Abior.textSecondary else Abior.textPrimary, fontSize = 15.sp)
        trailing()
    }
}

/** Resumen/General: the fields, the versions (the recommended one marked), manuales and test artefactos. */
@Composable
private fun ArtefactoGeneralTab(api: AbiorApi, artefactoId: String, data: Map<String, Any?>) {
    val open = LocalOnSearchResultClick.current
    var arvers by remember { mutableStateOf<List<ArverDto>>(emptyList()) }
    var recomendada by remember { mutableStateOf<String?>(null) }
    // Each manual is paired with its capítulos, and each capítulo with its hojas.
    var manuales by remember { mutableStateOf<List<Pair<ManualDto, List<Pair<CapituloDto, List<HojaArtefaDto>>>>>>(emptyList()) }
    var tests by remember { mutableStateOf<List<Triple<TestArtefaDto, TestVersionDto?, Int>>>(emptyList()) }
    LaunchedEffect(artefactoId) {
        // One runCatching covers every request, so a failure stops the later loads, while the
        // states already assigned keep their values.
        runCatching {
            withContext(Dispatchers.IO) {
                arvers = loadAllArvers(api, artefactoId).body()?.results.orEmpty()
                // The recommended version is the id of the first result of ArverRequest. It stays
                // null when there are none.
                recomendada = ArverRequest(api, artefactoId)().body()?.results?.firstOrNull()?.id
                // Requests run one after another: one per manual for its capítulos, then one per
                // capítulo for its hojas. Both levels are sorted by orden.
                manuales = ManualesRequest(api, artefactoId)().body()?.results.orEmpty().map { man ->
                    man to artefactoCapitulosResp(api, man).body()?.results.orEmpty().sortedBy { it.orden }
                        .map { cap -> cap to artefactoHojasResp(api, cap).body()?.results.orEmpty().sortedBy { it.orden } }
                }
                // For each test artefacto, the comparator puts the highest build number first, so
                // builds 3, 7 and 5 give the one with 7 as latest. The count is the number of
                // funcional results.
                tests = TestArtefasRequest(api, artefactoId)().body()?.results.orEmpty().map { ta ->
                    val latest = artefactoLatestResp(api, ta.id).body()?.results.orEmpty()
                        .sortedWith(BuildNumberDescendingComparator<TestVersionDto>()).firstOrNull()
                    Triple(ta, latest, artefactoFuncionalResp(api, ta.id).body()?.results.orEmpty().size)
                }
            }
        }
    }
    ScrollingTab {
        Spacer(Modifier.height(12.dp))
        DetailFieldsCard(recordFields(data))
        Spacer(Modifier.height(16.dp))
        SectionHeader(Icons.Outlined.Layers, "Versiones")
        // A version row shows its version string, or its alias when that is null.
        arvers.forEach { arver ->
            LinkRow(arver.version ?: arver.alias, trailing = {
                if (arver.id == recomendada) Text("Recomendada", color = Abior.accentPrimary, fontSize = 12.sp)
            }) { open("arver", arver.id) }
        }
        Spacer(Modifier.height(16.dp))
        SectionHeader(Icons.Outlined.MenuBook, "Manuales")
        manuales.forEach { (man, caps) ->
            LinkRow(man.alias) { open("manual", man.id) }
            caps.forEach { (cap, hojas) ->
                Text(cap.alias, Modifier.padding(start = 16.dp, top = 4.dp), color = Abior.textMuted, fontSize = 13.sp)
                hojas.forEach { hoja -> LinkRow(hoja.alias, indent = 2) { open("hoja", hoja.id) } }
            }
        }
        Spacer(Modifier.height(16.dp))
        SectionHeader(Icons.Outlined.Science, "Test")
        tests.forEach { (ta, latest, funcionales) ->
            LinkRow(ta.alias, trailing = { Text("$funcionales funcionales", color = Abior.textMuted, fontSize = 12.sp) }) { open("testartefa", ta.id) }
            // Test artefactos with no test versions get no "Última" row.
            if (latest != null) LinkRow("Última: ${latest.versionName ?: latest.alias}", indent = 1) { open("testversion", latest.id) }
        }
        Spacer(Modifier.height(24.dp))
    }
}

/** A list with "+" over it, each row opening its record and offering "Hacer obsoleto". */
@Composable
private fun <T> ObsoletableList(items: List<T>, alias: (T) -> String, onClick: (T) -> () -> Unit, onObsoleto: (T) -> () -> Unit, onCreate: () -> Unit) {
    // onClick and onObsoleto are factories that build each item's handler while the list is
    // composed.
    ScrollingTab {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onCreate) { Icon(Icons.Filled.Add, contentDescription = "Agregar", tint = Abior.accentPrimary) }
        }
        // The "+" button is shown even when the list is empty.
        if (items.isEmpty()) Text("Sin registros", Modifier.padding(vertical = 16.dp), color = Abior.textMuted, fontSize = 13.sp)
        items.forEach { item ->
            LinkRow(alias(item), trailing = {
                TextButton(onClick = onObsoleto(item)) { Text("Hacer obsoleto", color = Abior.textMuted, fontSize = 12.sp) }
            }, onClick = onClick(item))
        }
    }
}

/** Diseño/Módulos: the artefacto's módulos that are not obsolete. */
@Composable
private fun ModulosTab(api: AbiorApi, artefactoId: String, parentEmp: MutableState<ContextEmprendimiento?>, onCreate: () -> Unit) {
    val open = LocalOnSearchResultClick.current
    val scope = rememberCoroutineScope()
    val modulos = remember { mutableStateOf<List<ModuloDto>>(emptyList()) }
    // Keyed on parentEmp.value, this runs once with null and again when the emprendimiento
    // arrives, replacing the list.
    LaunchedEffect(parentEmp.value) {
        modulos.value = runCatching { withContext(Dispatchers.IO) { ModulosRequest(api, artefactoId, parentEmp)().body()?.results } }.getOrNull().orEmpty()
    }
    // The obsolete launcher gets the coroutine scope and the list state, so it can act after this
    // composition has run.
    ObsoletableList(modulos.value, { it.alias }, { ModuloClickAction({ id -> open("modulo", id) }, it) },
        { ModuloObsoleteLauncher(scope, it, modulos) }, onCreate)
}

/** Diseño/Componentes: the componentes under the artefacto that are not obsolete. */
@Composable
private fun ComponentesTab(api: AbiorApi, artefactoId: String, parentEmp: MutableState<ContextEmprendimiento?>, onCreate: () -> Unit) {
    val open = LocalOnSearchResultClick.current
    val scope = rememberCoroutineScope()
    val componentes = remember { mutableStateOf<List<ComponenteDto>>(emptyList()) }
    // Like Módulos, this reloads when parentEmp.value changes from null to the loaded
    // emprendimiento.
    LaunchedEffect(parentEmp.value) {
        componentes.value = runCatching { withContext(Dispatchers.IO) { artefactoComponentesResp(api, artefactoId, parentEmp).body()?.results } }
            .getOrNull().orEmpty()
    }
    ObsoletableList(componentes.value, { it.alias }, { ComponenteClickAction({ id -> open("componente", id) }, it) },
        { ComponenteObsoleteLauncher(scope, it, componentes) }, onCreate)
}

/** Cursos: the artefacto's courses, each with "Inscribirme"; the answer's detail is shown. */
@Composable
private fun CursosTab(api: AbiorApi, artefactoId: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null means the load has not finished, which keeps "Sin cursos" hidden until then.
    var cursos by remember { mutableStateOf<List<CursoDto>?>(null) }
    LaunchedEffect(artefactoId) {
        // A failed request becomes an empty list, so "Sin cursos" is also shown after an error.
        cursos = runCatching { withContext(Dispatchers.IO) { artefactoCursosResp(api, artefactoId).body()?.results } }.getOrNull().orEmpty()
    }
    ScrollingTab {
        if (cursos?.isEmpty() == true) Text("Sin cursos", Modifier.padding(vertical = 16.dp), color = Abior.textMuted, fontSize = 13.sp)
        cursos.orEmpty().forEach { curso ->
            LinkRow(curso.name, trailing = {
                TextButton(onClick = {
                    scope.launch {
                        val resp = runCatching { withContext(Dispatchers.IO) { InscribirCursoRequest(curso)() } }.getOrNull()
                        // The toast shows the body's "detail" string if there is one, otherwise
                        // the error from toStatusPillError, otherwise "Error de conexion" when the
                        // request threw.
                        val msg = resp?.body()?.get("detail") as? String ?: resp?.toStatusPillError() ?: "Error de conexion"
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    }
                }) { Text("Inscribirme", color = Abior.accentPrimary) }
            }) {}
        }
    }
}
