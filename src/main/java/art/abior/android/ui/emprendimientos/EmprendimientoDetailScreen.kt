/*
 * Shows one emprendimiento as a tabbed department screen. It first loads the record, its dashboard
 * and the list of visible tabs. It then hands DepartmentDetailScreen the filtered main tabs, each
 * with its sub-tab labels, plus a lambda that picks the content for each (main, sub) pair. The
 * `when` in that lambda is read from the top, so special sections must stay above the generic
 * ParentRecordsTab fallback. Saving in ConfigurarTabsDialog bumps tabsKey, which refetches the
 * visible tabs and refilters them.
 */
package art.abior.android.ui.emprendimientos

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.compras.RequisicionListScreen
import art.abior.android.ui.contabilidad.ContabilidadResumenSection
import art.abior.android.ui.credacs.CredacsTab
import art.abior.android.ui.desar.errores.ErrorListInline
import art.abior.android.ui.inversiones.CapTableSection
import art.abior.android.ui.inversiones.CasoInversionListScreen
import art.abior.android.ui.inversiones.InversionesScope
import art.abior.android.ui.inversiones.InversionesScreen
import art.abior.android.ui.shared.AvisosTab
import art.abior.android.ui.shared.ConfigurarTabsDialog
import art.abior.android.ui.shared.DepartmentDetailScreen
import art.abior.android.ui.shared.DetailFieldsCard
import art.abior.android.ui.shared.LocalOnSearchResultClick
import art.abior.android.ui.shared.MembersAvatarRow
import art.abior.android.ui.shared.ParentRecordsTab
import art.abior.android.ui.shared.RecordListTab
import art.abior.android.ui.shared.SUB_TAB_MODELS
import art.abior.android.ui.shared.ScrollingTab
import art.abior.android.ui.shared.SolicitudesDesarSection
import art.abior.android.ui.shared.SolicitudesParentType
import art.abior.android.ui.shared.TODAS_LAS_TABS
import art.abior.android.ui.shared.recordFields
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The sub-tabs of each main tab; Legal has no enum of its own, so it gets [SubTab]'s. */
private fun subTabs(tab: MainTab): List<String> = when (tab) {
    // entries keeps declaration order, so sub-tabs appear in the order each enum declares them,
    // mapped to their display labels.
    MainTab.Resumen -> EmpResumenTab.entries.map { it.label }
    MainTab.Compras -> ComprasTab.entries.map { it.label }
    MainTab.Contabilidad -> ContabilidadTab.entries.map { it.label }
    MainTab.Desarrollo -> DesarTab.entries.map { it.label }
    MainTab.Diseno -> DisenoTab.entries.map { it.label }
    MainTab.Finanzas -> FinanzasTab.entries.map { it.label }
    MainTab.Inversiones -> EmpInversionesTab.entries.map { it.label }
    MainTab.Legal -> SubTab.entries.map { it.label }
    MainTab.Logistica -> LogisticaTab.entries.map { it.label }
    MainTab.Marketing -> MarketingTab.entries.map { it.label }
    MainTab.Organizacion -> OrganizacionTab.entries.map { it.label }
    MainTab.Soporte -> SoporteTab.entries.map { it.label }
}

/**
 * An emprendimiento: the main tabs the user chose to see ("Configurar tabs", [ConfigurarTabsDialog])
 * over its records. Resumen holds its fields, dashboard, members and avisos; Legal its entidad;
 * the sections of other areas sit in their sub-tabs (errores, cap table, casos de inversión,
 * accounting summary); the other sub-tabs list their model under the emprendimiento, "+" creating
 * one ([onCreate] gets the model type).
 */
@Composable
fun EmprendimientoDetailScreen(
    emprendimientoId: String,
    onBack: () -> Unit,
    onEdit: () -> Unit = {},
    onCreate: (String) -> Unit = {},
    onCapturarAsiento: () -> Unit = {},
) {
    val api = ApiClient.api
    // Navigation callback from the composition, called with a model type and an id; every "open"
    // below goes through it.
    val open = LocalOnSearchResultClick.current
    // Both maps start empty, so until the fetch finishes the fields card is empty and the title
    // alias is "".
    var data by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    var dashboard by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    // An empty list means "show every tab" (see the filter below), both before the fetch completes
    // and when the user has no configuration.
    var visibles by remember { mutableStateOf<List<String>>(emptyList()) }
    // Counter used only as an effect key: incrementing it reruns the visible-tabs fetch without
    // changing emprendimientoId.
    var tabsKey by remember { mutableIntStateOf(0) }
    var configurarTabs by remember { mutableStateOf(false) }
    // Runs again only when emprendimientoId changes; the two requests run one after the other, and
    // each result is independent of the other.
    LaunchedEffect(emprendimientoId) {
        // An exception or a null body becomes an empty map, so a failed load replaces any earlier
        // data with nothing rather than keeping it.
        data = runCatching { withContext(Dispatchers.IO) { fetchEmprendimiento(api, emprendimientoId).body() } }.getOrNull().orEmpty()
        dashboard = runCatching { withContext(Dispatchers.IO) { fetchEmprendimientoDashboard(api, emprendimientoId).body() } }.getOrNull().orEmpty()
    }
    // Keyed on both the id and tabsKey, so a saved configuration (tabsKey++) refetches without
    // reloading the record itself.
    LaunchedEffect(emprendimientoId, tabsKey) {
        @Suppress("UNCHECKED_CAST")
        val slugs = runCatching { withContext(Dispatchers.IO) { api.getMisTabs(emprendimientoId).body()?.get("tabs_visibles") as? List<String> } }.getOrNull()
        // A null or empty slug list keeps every pair of TODAS_LAS_TABS; otherwise only pairs whose
        // first item is a returned slug survive, mapped to their second item (the label). For
        // example, if only one pair's first item comes back, visibles holds just that pair's
        // label.
        visibles = TODAS_LAS_TABS.filter { slugs.isNullOrEmpty() || it.first in slugs }.map { it.second }
    }
    // Null unless the record's "entidad" is a String; this gates the Legal button and the cap
    // table below.
    val entidadId = data["entidad"] as? String
    // Main tabs are matched by label against visibles, so those labels must equal MainTab labels
    // exactly; an empty visibles keeps all twelve.
    val tabs = MainTab.entries.filter { it.label in visibles || visibles.isEmpty() }.map { it.label to subTabs(it) }
    // The title falls back to "" until the alias loads; the trailing lambda receives the selected
    // main and sub labels.
    DepartmentDetailScreen("emprendimiento", emprendimientoId, data["alias"] as? String ?: "", tabs, onBack, onEdit) { main, sub ->
        val desar = DesarTab.entries.firstOrNull { it.label == sub }
        when {
            // Resumen/General must be tested before the bare Resumen case below, or it would show
            // avisos instead. Its card lists the record's fields followed by the dashboard's.
            main == MainTab.Resumen.label && sub == EmpResumenTab.General.label -> ScrollingTab {
                MembersAvatarRow(emprendimientoId = emprendimientoId)
                // Only sets the flag; the dialog itself is composed at the end of the screen,
                // outside DepartmentDetailScreen.
                TextButton(onClick = { configurarTabs = true }) { Text("Configurar tabs", color = Abior.accentPrimary) }
                Spacer(Modifier.height(12.dp))
                DetailFieldsCard(recordFields(data) + recordFields(dashboard))
            }
            // Every Resumen sub-tab other than General shows avisos; the two lambdas fetch the
            // recent and the full lists.
            main == MainTab.Resumen.label -> AvisosTab({ fetchAvisos(api, emprendimientoId) }, { fetchAvisosAll(api, emprendimientoId) })
            // Legal ignores the sub label, since SubTab's labels all land here.
            main == MainTab.Legal.label -> ScrollingTab {
                // Remembered inside the tab content, so the entidad is fetched again each time
                // this tab enters composition.
                var entidad by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
                LaunchedEffect(entidadId) {
                    // With no entidadId no request is made and the map stays empty; a failure also
                    // yields an empty map.
                    entidad = entidadId?.let { runCatching { withContext(Dispatchers.IO) { fetchEntidad(it).body() } }.getOrNull() }.orEmpty()
                }
                // The button shows the entidad's alias once loaded and its raw id until then; a
                // tap opens the entidad by id.
                if (entidadId != null) TextButton(onClick = { open("entidad", entidadId) }) {
                    Text("Entidad: ${entidad["alias"] as? String ?: entidadId}", color = Abior.accentPrimary)
                }
                DetailFieldsCard(recordFields(entidad))
            }
            main == MainTab.Compras.label && sub == ComprasTab.Proveedores.label ->
                RecordListTab("proveedor", { fetchProveedoresByEmprendimiento(api, emprendimientoId) }) { onCreate("proveedor") }
            // Matched on the sub label alone, so any main tab whose sub label equals Credacs's
            // label reaches this case, as long as no case above matched first.
            desar == DesarTab.Credacs -> CredacsTab(context = "emprendimiento", objectId = emprendimientoId, modifier = Modifier.fillMaxSize())
            // Requisiciones gets its own list screen; its taps and "+" route through open and
            // onCreate with the model name.
            main == MainTab.Compras.label && sub == ComprasTab.Requisiciones.label -> RequisicionListScreen(
                emprendimientoId = emprendimientoId, onItemClick = { open("requisicion", it) }, onCreate = { onCreate("requisicion") },
            )
            // Desarrollo's Errores and Solicitudes reuse the shared sections, filtered by this
            // emprendimiento.
            main == MainTab.Desarrollo.label && desar == DesarTab.Errores -> ScrollingTab {
                ErrorListInline(emprendimientoId = emprendimientoId, onItemClick = { open("error", it) })
            }
            main == MainTab.Desarrollo.label && desar == DesarTab.Solicitudes -> ScrollingTab {
                SolicitudesDesarSection(SolicitudesParentType.EMPRENDIMIENTO, emprendimientoId)
            }
            // No create lambda is passed, so this list gets no "+" handler from here.
            main == MainTab.Diseno.label && sub == DisenoTab.Sistemas.label -> RecordListTab("sistema", { fetchSistemas(emprendimientoId) })
            // The accounting summary forwards onCapturarAsiento to the caller.
            main == MainTab.Finanzas.label && sub == FinanzasTab.Contabilidad.label -> ScrollingTab {
                ContabilidadResumenSection(emprendimientoId, onCapturarAsiento = onCapturarAsiento)
            }
            // The cap table is keyed by the entidad, not by the emprendimiento, so it only appears
            // once entidadId is known.
            main == MainTab.Inversiones.label && sub == EmpInversionesTab.Resumen.label -> ScrollingTab {
                InversionesScreen(InversionesScope.Emprendimiento(emprendimientoId), embedded = true)
                if (entidadId != null) CapTableSection(entidadId, onMercadoSecundarioClick = { open("mercado_secundario", entidadId) })
            }
            // Taps open a casoinversion by id; "+" asks the caller to create one.
            main == MainTab.Inversiones.label && sub == EmpInversionesTab.Casos.label -> CasoInversionListScreen(
                emprendimientoId = emprendimientoId, onItemClick = { open("casoinversion", it) }, onCreate = { onCreate("casoinversion") },
            )
            else -> {
                // A sub label that names a DesarTab uses its modelType; anything else is looked up
                // as "main/sub" (for example "Compras/X"). getValue throws when that key is
                // missing, so every pair that reaches here needs an entry in SUB_TAB_MODELS.
                val model = desar?.modelType ?: SUB_TAB_MODELS.getValue("$main/$sub")
                // The create callback receives the same model type that the list shows.
                ParentRecordsTab(model, "emprendimiento", emprendimientoId) { onCreate(model) }
            }
        }
    }
    // seccionesPermitidas is null here; a save bumps tabsKey so the effect above reloads the
    // visible tabs.
    if (configurarTabs) ConfigurarTabsDialog(emprendimientoId = emprendimientoId, seccionesPermitidas = null,
        onDismiss = { configurarTabs = false }, onSaved = { tabsKey++ })
}
