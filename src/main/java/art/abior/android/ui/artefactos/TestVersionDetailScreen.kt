package art.abior.android.ui.artefactos

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.AppReleaseDto
import art.abior.android.data.model.TestVersionDto
import art.abior.android.ui.shared.DepartmentDetailScreen
import art.abior.android.ui.shared.DetailFieldsCard
import art.abior.android.ui.shared.LocalOnSearchResultClick
import art.abior.android.ui.shared.ParentRecordsTab
import art.abior.android.ui.shared.SUB_TAB_MODELS
import art.abior.android.ui.shared.ScrollingTab
import art.abior.android.ui.tasks.ClickableStatusPill
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The main tabs of a test version with their sub-tabs' labels (Resumen and Legal have none). */
@Composable
private fun testVersionTabs(): List<Pair<String, List<String>>> = TvMainTab.entries.map { tab ->
    stringResource(tab.labelRes) to when (tab) {
        TvMainTab.Compras -> TvComprasTab.entries.map { stringResource(it.labelRes) }
        TvMainTab.Desarrollo -> TvDesarTab.entries.map { stringResource(it.labelRes) }
        TvMainTab.Diseno -> TvDisenoTab.entries.map { stringResource(it.labelRes) }
        TvMainTab.Finanzas -> TvFinanzasTab.entries.map { stringResource(it.labelRes) }
        TvMainTab.Logistica -> TvLogisticaTab.entries.map { stringResource(it.labelRes) }
        TvMainTab.Marketing -> TvMarketingTab.entries.map { stringResource(it.labelRes) }
        TvMainTab.Soporte -> TvSoporteTab.entries.map { stringResource(it.labelRes) }
        TvMainTab.Resumen, TvMainTab.Legal -> emptyList()
    }
}

/**
 * A test version (a build of a test artefacto): Resumen holds its status pill, fields, its test
 * artefacto and arver, and the latest test release of it; the department sub-tabs list their
 * model under the test version, "+" creating one ([onCreate] gets the model type).
 */
@Composable
fun TestVersionDetailScreen(
    testVersionId: String,
    onBack: () -> Unit,
    onEdit: () -> Unit = {},
    onCreate: (String) -> Unit = {},
) {
    val api = ApiClient.api
    val open = LocalOnSearchResultClick.current
    var tv by remember { mutableStateOf<TestVersionDto?>(null) }
    var release by remember { mutableStateOf<AppReleaseDto?>(null) }
    LaunchedEffect(testVersionId) {
        runCatching {
            withContext(Dispatchers.IO) {
                tv = api.testVersionResponse(testVersionId).body()
                release = api.latestTestReleaseResponse(testVersionId).takeIf { it.isSuccessful }?.body()
            }
        }
    }
    val tabs = testVersionTabs()
    DepartmentDetailScreen("testversion", testVersionId, tv?.versionName ?: tv?.alias.orEmpty(), tabs, onBack, onEdit) { main, sub ->
        val desar = AvDesarTab.entries.firstOrNull { stringResource(it.labelRes) == sub }
        val version = tv
        when {
            main == tabs[TvMainTab.Resumen.ordinal].first -> ScrollingTab {
                Spacer(Modifier.height(12.dp))
                if (version != null) {
                    ClickableStatusPill(version.status, version.alias, onApply = { statusPillFor(testVersionId, it) },
                        onStatusChanged = { tv = version.copy(status = it) })
                    Spacer(Modifier.height(12.dp))
                    DetailFieldsCard(listOfNotNull(
                        "Versión" to (version.versionName ?: version.alias),
                        "Build" to "t.${version.buildNumber ?: 0}",
                        version.resultado?.takeIf { it.isNotBlank() }?.let { "Resultado" to it },
                        "Funcional" to if (version.funcional) "Sí" else "No",
                        release?.let { "Última release" to "${it.versionName} (${it.versionCode})" },
                        release?.changelog?.takeIf { it.isNotBlank() }?.let { "Cambios" to it },
                    ))
                    version.testArtefa?.let { LinkRow("Test artefacto") { open("testartefa", it) } }
                    version.arver?.let { LinkRow("Versión del artefacto") { open("arver", it) } }
                }
            }
            main == tabs[TvMainTab.Legal.ordinal].first -> ScrollingTab {}
            else -> {
                val model = desar?.modelType ?: SUB_TAB_MODELS.getValue("$main/$sub")
                ParentRecordsTab(model, "test_version", testVersionId) { onCreate(model) }
            }
        }
    }
}
