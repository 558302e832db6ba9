/*
 * Shows one estación as a tabbed department screen. It loads the record once per id and passes the
 * fixed ESTACION_TABS to DepartmentDetailScreen. The content lambda is read from the top: Resumen
 * and Legal show the record or avisos, Credacs and Errores are matched by sub label, and
 * everything else falls back to ParentRecordsTab. Creating a record needs the estación's
 * emprendimiento id, so that value comes from the loaded record.
 */
package art.abior.android.ui.estaciones

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.credacs.CredacsTab
import art.abior.android.ui.desar.errores.ErrorListInline
import art.abior.android.ui.shared.AvisosTab
import art.abior.android.ui.shared.DepartmentDetailScreen
import art.abior.android.ui.shared.DetailFieldsCard
import art.abior.android.ui.shared.LocalOnSearchResultClick
import art.abior.android.ui.shared.ParentRecordsTab
import art.abior.android.ui.shared.SUB_TAB_MODELS
import art.abior.android.ui.shared.ScrollingTab
import art.abior.android.ui.shared.recordFields
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The main tabs of an estación with their sub-tabs (Legal has none). */
private val ESTACION_TABS = EstMainTab.entries.map { tab ->
    tab.label to when (tab) {
        // Built once on first use; every estación shows the same tabs.
        EstMainTab.Resumen -> EstResumenTab.entries.map { it.label }
        EstMainTab.Compras -> EstComprasTab.entries.map { it.label }
        EstMainTab.Contabilidad -> EstContabilidadTab.entries.map { it.label }
        EstMainTab.Desarrollo -> EstDesarTab.entries.map { it.label }
        EstMainTab.Diseno -> EstDisenoTab.entries.map { it.label }
        EstMainTab.Finanzas -> EstFinanzasTab.entries.map { it.label }
        EstMainTab.Legal -> emptyList()
        EstMainTab.Logistica -> EstLogisticaTab.entries.map { it.label }
        EstMainTab.Marketing -> EstMarketingTab.entries.map { it.label }
        EstMainTab.Organizacion -> EstOrganizacionTab.entries.map { it.label }
        EstMainTab.Soporte -> EstSoporteTab.entries.map { it.label }
    }
}

/**
 * An estación: Resumen holds its fields and avisos, Desarrollo's
 * Errores the errors found in it, and the other sub-tabs list their model under the estación, "+"
 * creating one ([onCreate] gets the model type and the estación's emprendimiento).
 */
@Composable
fun EstacionDetailScreen(estacionId: String, onBack: () -> Unit, onEdit: () -> Unit = {}, onCreate: (String, String) -> Unit = { _, _ -> }) {
    val open = LocalOnSearchResultClick.current
    var data by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    LaunchedEffect(estacionId) {
        // An exception or a null body leaves an empty map, so the alias shows as "" and the
        // emprendimiento id passed to onCreate is "".
        data = runCatching { withContext(Dispatchers.IO) { fetchEstacion(estacionId).body() } }.getOrNull().orEmpty()
    }
    DepartmentDetailScreen("estacion", estacionId, data["alias"] as? String ?: "", ESTACION_TABS, onBack, onEdit) { main, sub ->
        val desar = EstDesarTab.entries.firstOrNull { it.label == sub }
        when {
            // General is tested before bare Resumen, which sends every other Resumen sub-tab to
            // avisos.
            main == EstMainTab.Resumen.label && sub == EstResumenTab.General.label -> ScrollingTab { DetailFieldsCard(recordFields(data)) }
            main == EstMainTab.Resumen.label -> AvisosTab({ fetchAvisos(ApiClient.api, estacionId) }, { fetchAvisosAll(ApiClient.api, estacionId) })
            // Legal shows the same record fields as Resumen/General.
            main == EstMainTab.Legal.label -> ScrollingTab { DetailFieldsCard(recordFields(data)) }
            // Credacs and Errores are matched on the sub label only, whatever main tab holds them.
            desar == EstDesarTab.Credacs -> CredacsTab(context = "estacion", objectId = estacionId, modifier = Modifier.fillMaxSize())
            desar == EstDesarTab.Errores -> ScrollingTab { ErrorListInline(estacionId = estacionId, onItemClick = { open("error", it) }) }
            else -> {
                // The DesarTab's modelType when sub names one; otherwise the "main/sub" key, which
                // must exist in SUB_TAB_MODELS or getValue throws.
                val model = desar?.modelType ?: SUB_TAB_MODELS.getValue("$main/$sub")
                // The second argument is the record's emprendimiento id, or "" when it is not yet
                // loaded or not a String.
                ParentRecordsTab(model, "estacion", estacionId) { onCreate(model, data["emprendimiento"] as? String ?: "") }
            }
        }
    }
}
