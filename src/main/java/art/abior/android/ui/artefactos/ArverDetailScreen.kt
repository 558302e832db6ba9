/*
 * Builds the arver detail screen. The top-level composable fetches the arver, then loadArverInfo
 * gathers its artefacto, emprendimiento, position among the versions and release into an
 * ArverInfo. DepartmentDetailScreen renders the tabs, and the lambda chooses each body from the
 * selected main and sub labels. The General tab reports status changes back so the parent's copy
 * of the arver stays current. The componentes panel saves the whole checked set on every toggle
 * and restores the earlier set if saving fails.
 */
package art.abior.android.ui.artefactos

import android.widget.Toast
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.NewReleases
import androidx.compose.material3.Checkbox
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
import art.abior.android.data.model.ComponenteDto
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
import art.abior.android.ui.tasks.ClickableStatusPill
import art.abior.android.ui.tasks.toStatusPillError
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The main tabs of an arver with their sub-tabs' labels (Legal has none). */
@Composable
private fun arverTabs(): List<Pair<String, List<String>>> = ArverMainTab.entries.map { tab ->
    stringResource(tab.labelRes) to when (tab) {
        // As on the artefacto screen, Resumen's labels come from the label property, which the
        // routing below compares against.
        ArverMainTab.Resumen -> AvResumenTab.entries.map { it.label }
        ArverMainTab.Compras -> AvComprasTab.entries.map { stringResource(it.labelRes) }
        ArverMainTab.Desarrollo -> AvDesarTab.entries.map { stringResource(it.labelRes) }
        ArverMainTab.Diseno -> AvDisenoTab.entries.map { stringResource(it.labelRes) }
        ArverMainTab.Finanzas -> AvFinanzasTab.entries.map { stringResource(it.labelRes) }
        ArverMainTab.Logistica -> AvLogisticaTab.entries.map { stringResource(it.labelRes) }
        ArverMainTab.Marketing -> AvMarketingTab.entries.map { stringResource(it.labelRes) }
        ArverMainTab.Organizacion -> AvOrganizacionTab.entries.map { stringResource(it.labelRes) }
        ArverMainTab.Soporte -> AvSoporteTab.entries.map { stringResource(it.labelRes) }
        ArverMainTab.Legal -> emptyList()
    }
}

/**
 * Where [arver] stands: its artefacto and that one's emprendimiento (named as the user context
 * names it), its place among the artefacto's versions and whether it is the recommended one.
 */
private suspend fun loadArverInfo(api: AbiorApi, arver: ArverDto): ArverInfo {
    // An arver with no artefacto gives an empty id, which is still passed to the requests below.
    val artefactoId = arver.artefacto.orEmpty()
    val artefacto = ArtefactoRequest1(api, artefactoId)().body().orEmpty()
    val empId = artefacto["emprendimiento"] as? String
    // The emprendimiento is looked up in the user context by the artefacto's emprendimiento id. It
    // is null when nothing matches.
    val emp = loadUserContext(api).body()?.emprendimientos?.firstOrNull { it.id == empId }
    val versiones = loadAllArvers(api, artefactoId).body()?.results.orEmpty()
    // The arver is the recommended one when its id equals the first result of ArverRequest.
    val actual = ArverRequest(api, artefactoId)().body()?.results?.firstOrNull()?.id
    return ArverInfo(
        id = arver.id, alias = arver.alias, artefactoAlias = artefacto["alias"] as? String ?: "", artefactoId = artefactoId,
        emprendimientoAlias = emp?.alias ?: artefacto["emprendimiento_alias"] as? String ?: "", emprendimientoId = empId.orEmpty(),
        versionIndex = versiones.indexOfFirst { it.id == arver.id }, totalVersions = versiones.size,
        isCurrent = actual == arver.id, release = arver.release,
        versionName = arver.version ?: listOfNotNull(arver.mayor, arver.menor, arver.parche).takeIf { it.size == 3 }?.joinToString("."),
    )
}

/**
 * An arver (a version of an artefacto): its department tabs. Resumen holds where it stands among
 * the artefacto's versions (newer and older ones open from there), its status, release and test
 * versions, then its avisos; Diseño its fallas, diagnósticos and directrices and the componentes
 * panel; Desarrollo's planes are the arver's; the other sub-tabs list their model under the arver,
 * "+" creating one ([onCreate] gets the model type).
 */
@Composable
fun ArverDetailScreen(
    arverId: String,
    onBack: () -> Unit,
    onEdit: () -> Unit = {},
    onCreate: (String) -> Unit = {},
) {
    val api = ApiClient.api
    val open = LocalOnSearchResultClick.current
    var arver by remember { mutableStateOf<ArverDto?>(null) }
    var info by remember { mutableStateOf<ArverInfo?>(null) }
    LaunchedEffect(arverId) {
        runCatching {
            withContext(Dispatchers.IO) {
                // Info is loaded only after the arver itself, since it needs the arver's
                // artefacto. Any exception leaves both states unchanged.
                arver = fetchArver(api, arverId).body()
                info = arver?.let { loadArverInfo(api, it) }
            }
        }
    }
    val tabs = arverTabs()
    DepartmentDetailScreen("arver", arverId, arver?.alias.orEmpty(), tabs, onBack, onEdit) { main, sub ->
        val desar = AvDesarTab.entries.firstOrNull { stringResource(it.labelRes) == sub }
        when {
            // The callback replaces the local arver with a copy that has the new status, so the
            // pill updates without fetching again.
            main == tabs[ArverMainTab.Resumen.ordinal].first && sub == AvResumenTab.General.label ->
                ArverGeneralTab(api, arverId, arver, info) { arver = arver?.copy(status = it) }
            // Every Resumen sub-tab other than General shows avisos.
            main == tabs[ArverMainTab.Resumen.ordinal].first -> AvisosTab({ fetchAvisos(api, arverId) }, { fetchAllAvisos(api, arverId) })
            main == tabs[ArverMainTab.Legal.ordinal].first -> ScrollingTab {
                // Nothing is shown until info has loaded and has a non-blank emprendimiento id.
                info?.takeIf { it.emprendimientoId.isNotBlank() }?.let { i ->
                    TextButton(onClick = { open("emprendimiento", i.emprendimientoId) }) {
                        Text("Emprendimiento: ${i.emprendimientoAlias}", color = Abior.accentPrimary)
                    }
                }
            }
            desar == AvDesarTab.Credacs -> CredacsTab(context = "arver", objectId = arverId, modifier = Modifier.fillMaxSize())
            desar == AvDesarTab.Planes -> RecordListTab("plan", { loadPlanes(api, arverId) }) { onCreate("plan") }
            desar != null -> ParentRecordsTab(desar.modelType, "arver", arverId) { onCreate(desar.modelType) }
            sub == stringResource(AvDisenoTab.Fallas.labelRes) -> RecordListTab("falla", { loadFallas(api, arverId) }) { onCreate("falla") }
            // Diagnósticos and Directrices get no create action.
            sub == stringResource(AvDisenoTab.Diagnosticos.labelRes) -> RecordListTab("diagnostico", { fetchDiagnosticos(api, arverId) })
            sub == stringResource(AvDisenoTab.Directrices.labelRes) -> RecordListTab("directriz", { loadDirectrices(api, arverId) })
            sub == stringResource(AvDisenoTab.Componentes.labelRes) -> ArverComponentesPanel(api, arverId, arver, info)
            else -> {
                val model = SUB_TAB_MODELS.getValue("$main/$sub")
                ParentRecordsTab(model, "arver", arverId) { onCreate(model) }
            }
        }
    }
}

/** Resumen/General: artefacto and version navigation, status pill, fields, release and test versions. */
@Composable
private fun ArverGeneralTab(api: AbiorApi, arverId: String, arver: ArverDto?, info: ArverInfo?, onStatusChanged: (String) -> Unit) {
    val open = LocalOnSearchResultClick.current
    var versiones by remember { mutableStateOf<List<ArverDto>>(emptyList()) }
    var tests by remember { mutableStateOf<List<TestVersionDto>>(emptyList()) }
    // Keyed on info, this first loads only the test versions, then loads again with the
    // artefacto's versions once info arrives.
    LaunchedEffect(info) {
        runCatching {
            withContext(Dispatchers.IO) {
                tests = loadTestVersions(api, arverId).body()?.results.orEmpty().sortedWith(BuildNumberDescendingComparator<TestVersionDto>())
                if (info != null) versiones = loadAllArvers(api, info.artefactoId).body()?.results.orEmpty()
            }
        }
    }
    ScrollingTab {
        Spacer(Modifier.height(12.dp))
        if (info != null) {
            LinkRow(listOf(info.artefactoAlias, info.emprendimientoAlias).filter { it.isNotBlank() }.joinToString(" · ")) { open("artefacto", info.artefactoId) }
            // The position counts from the oldest version: with 5 versions and this one at index
            // 0, the newest, it reads "5 de 5".
            Text("Versión ${info.versionName ?: info.alias} (${info.totalVersions - info.versionIndex} de ${info.totalVersions})" +
                if (info.isCurrent) " · Recomendada" else "", color = Abior.textSecondary, fontSize = 14.sp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The versions are listed newest first, so the one after this is older.
                versiones.getOrNull(info.versionIndex + 1)?.let { v -> TextButton(onClick = { open("arver", v.id) }) { Text("Anterior: ${v.version ?: v.alias}") } }
                // At index 0 there is no newer version, so index -1 gives no "Siguiente" button.
                versiones.getOrNull(info.versionIndex - 1)?.let { v -> TextButton(onClick = { open("arver", v.id) }) { Text("Siguiente: ${v.version ?: v.alias}") } }
            }
        }
        if (arver != null) {
            // onApply sends the chosen status for this arver, and onStatusChanged passes the new
            // value up to the parent screen.
            ClickableStatusPill(arver.status, arver.alias, onApply = { updateArverStatusPill(arverId, it) }, onStatusChanged = onStatusChanged)
            Spacer(Modifier.height(12.dp))
            // listOfNotNull drops fields with no value. The changelog is also dropped when blank.
            DetailFieldsCard(listOfNotNull(
                arver.asignadoANombre?.let { "Asignado a" to it },
                info?.release?.let { "Release" to "${it.versionName} (${it.versionCode})" },
                info?.release?.changelog?.takeIf { it.isNotBlank() }?.let { "Cambios" to it },
            ))
        }
        Spacer(Modifier.height(16.dp))
        SectionHeader(Icons.Outlined.NewReleases, "Test versions")
        if (tests.isEmpty()) Text("Sin test versions", color = Abior.textMuted, fontSize = 13.sp)
        // A missing build number is shown as t.0.
        tests.forEach { tv -> LinkRow("${tv.versionName ?: tv.alias} · t.${tv.buildNumber ?: 0}") { open("testversion", tv.id) } }
        Spacer(Modifier.height(24.dp))
    }
}

/** Diseño/Componentes: the emprendimiento's componentes, those of the arver checked; a change saves the whole set. */
@Composable
private fun ArverComponentesPanel(api: AbiorApi, arverId: String, arver: ArverDto?, info: ArverInfo?) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var componentes by remember { mutableStateOf<List<ComponenteDto>>(emptyList()) }
    // The selected set is reset to the arver's componentes whenever that list changes, for example
    // after the arver reloads.
    var selected by remember(arver?.componentes) { mutableStateOf(arver?.componentes.orEmpty()) }
    LaunchedEffect(info?.emprendimientoId) {
        // Nothing is loaded while info is null.
        val empId = info?.emprendimientoId ?: return@LaunchedEffect
        componentes = runCatching { withContext(Dispatchers.IO) { api.getComponentes(empId).body()?.results } }.getOrNull().orEmpty()
    }
    ScrollingTab {
        if (componentes.isEmpty()) Text("Sin componentes", Modifier.padding(vertical = 16.dp), color = Abior.textMuted, fontSize = 13.sp)
        componentes.forEach { comp ->
            Row(Modifier.toggleable(comp.id in selected, onValueChange = { on ->
                val before = selected
                selected = if (on) selected + comp.id else selected - comp.id
                scope.launch {
                    // The whole selected set is sent. An error from the response, or "Error de
                    // conexion" when the call throws, restores the earlier set and shows a toast.
                    val error = runCatching { withContext(Dispatchers.IO) { sendArverComponentesFromPanel(api, arverId, selected) }.toStatusPillError() }
                        .getOrElse { "Error de conexion" }
                    if (error != null) {
                        selected = before
                        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                    }
                }
            }).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                // onCheckedChange is null, so clicks are handled only by the Row's toggleable.
                Checkbox(checked = comp.id in selected, onCheckedChange = null)
                Text(comp.alias, color = Abior.textPrimary, fontSize = 15.sp)
            }
        }
    }
}
