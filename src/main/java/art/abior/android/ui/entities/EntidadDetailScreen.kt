/*
 * Shows one entidad as a tabbed department screen. It loads the entidad record once per id and
 * reads its alias, cédula id and tipo from it. It hands DepartmentDetailScreen the fixed
 * ENTIDAD_TABS and a lambda that picks content for each (main, sub) pair. Cases are tested from
 * the top, so specific ones must precede broader ones such as bare Contabilidad and the final
 * ParentRecordsTab fallback. Cédula viewing and creation, plus the mercado secundario link, are
 * left to callbacks the caller supplies.
 */
package art.abior.android.ui.entities

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.credacs.CredacsTab
import art.abior.android.ui.inversiones.CapTableSection
import art.abior.android.ui.inversiones.InversionesScope
import art.abior.android.ui.inversiones.InversionesScreen
import art.abior.android.ui.shared.AvisosTab
import art.abior.android.ui.shared.DepartmentDetailScreen
import art.abior.android.ui.shared.DetailFieldsCard
import art.abior.android.ui.shared.ListTitle
import art.abior.android.ui.shared.LocalOnSearchResultClick
import art.abior.android.ui.shared.MembersAvatarRow
import art.abior.android.ui.shared.OrdenesDimensionSection
import art.abior.android.ui.shared.ParentRecordsTab
import art.abior.android.ui.shared.RecordListTab
import art.abior.android.ui.shared.SUB_TAB_MODELS
import art.abior.android.ui.shared.ScrollingTab
import art.abior.android.ui.shared.SolicitudesDesarSection
import art.abior.android.ui.shared.SolicitudesParentType
import art.abior.android.ui.shared.apiBaseUrl
import art.abior.android.ui.shared.recordFields
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The main tabs of an entidad with their sub-tabs (Legal has none: it holds the cédula fiscal). */
private val ENTIDAD_TABS = EntMainTab.entries.map { tab ->
    tab.label to when (tab) {
        // Built once when the file is first used; unlike the emprendimiento screen, no per-user
        // tab filtering is applied.
        EntMainTab.Resumen -> EntResumenTab.entries.map { it.label }
        EntMainTab.Compras -> EntComprasTab.entries.map { it.label }
        EntMainTab.Contabilidad -> EntContabilidadTab.entries.map { it.label }
        EntMainTab.Desarrollo -> EntDesarTab.entries.map { it.label }
        EntMainTab.Diseno -> EntDisenoTab.entries.map { it.label }
        EntMainTab.Finanzas -> EntFinanzasTab.entries.map { it.label }
        EntMainTab.Inversiones -> EntInversionesTab.entries.map { it.label }
        EntMainTab.Legal -> emptyList()
        EntMainTab.Logistica -> EntLogisticaTab.entries.map { it.label }
        EntMainTab.Marketing -> EntMarketingTab.entries.map { it.label }
        EntMainTab.Soporte -> EntSoporteTab.entries.map { it.label }
    }
}

/**
 * An entidad: its department tabs over the entidad's records. Resumen holds its fields, members and
 * avisos; Legal its cédula fiscal; Inversiones the cap table and the investment records fetched by
 * entidad; the other sub-tabs list their model under the entidad, "+" creating one ([onCreate] gets
 * the model type).
 */
@Composable
fun EntidadDetailScreen(
    entidadId: String,
    onBack: () -> Unit,
    onEdit: () -> Unit = {},
    onCreate: (String) -> Unit = {},
    onCedulaClick: (String) -> Unit = {},
    onCreateCedula: (entidadTipo: String) -> Unit = {},
    onMercadoSecundarioClick: (() -> Unit)? = null,
) {
    val api = ApiClient.api
    val open = LocalOnSearchResultClick.current
    // Starts empty; until the request returns the title is "" and the Legal button offers to
    // capture a cédula.
    var data by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    LaunchedEffect(entidadId) {
        // An exception or a null body gives an empty map, which replaces any earlier record.
        data = runCatching { withContext(Dispatchers.IO) { entidadRequest(api, entidadId).body() } }.getOrNull().orEmpty()
    }
    // ENTIDAD_TABS is passed as-is, so all main tabs always show.
    DepartmentDetailScreen("entidad", entidadId, data["alias"] as? String ?: "", ENTIDAD_TABS, onBack, onEdit) { main, sub ->
        val desar = EntDesarTab.entries.firstOrNull { it.label == sub }
        when {
            // General is tested before bare Resumen, which sends every other Resumen sub-tab to
            // avisos.
            main == EntMainTab.Resumen.label && sub == EntResumenTab.General.label -> ScrollingTab {
                MembersAvatarRow(entidadId = entidadId)
                Spacer(Modifier.height(12.dp))
                DetailFieldsCard(recordFields(data))
            }
            main == EntMainTab.Resumen.label -> AvisosTab({ avisosEntidadRequest(api, entidadId) }, { avisosAllEntidadRequest(api, entidadId) })
            main == EntMainTab.Legal.label -> ScrollingTab {
                val cedulaId = data["cedula_fiscal_id"] as? String
                // With a cedula_fiscal_id the tap opens that cédula; without one it asks to create
                // one, passing the entidad's tipo, or "comercial" when tipo is missing or not a
                // String.
                Button(
                    onClick = { if (cedulaId != null) onCedulaClick(cedulaId) else onCreateCedula(data["tipo"] as? String ?: "comercial") },
                    colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
                ) { Text(if (cedulaId != null) "Ver cédula fiscal" else "Capturar cédula fiscal") }
            }
            main == EntMainTab.Compras.label && sub == EntComprasTab.Ordenes.label -> ScrollingTab {
                // The órdenes list is fetched from an absolute URL filtered by this entidad
                // through the query string; taps open an orden by id.
                OrdenesDimensionSection("Órdenes de compra", "${apiBaseUrl()}/compras/ordenes/?entidad=$entidadId", onOrdenClick = { open("orden", it) })
            }
            main == EntMainTab.Desarrollo.label && desar == EntDesarTab.Solicitudes -> ScrollingTab { SolicitudesDesarSection(SolicitudesParentType.ENTIDAD, entidadId) }
            // Matched on the sub label alone, so any main tab with a sub label equal to Credacs's
            // reaches this case when no earlier case matched.
            desar == EntDesarTab.Credacs -> CredacsTab(context = "entidad", objectId = entidadId, modifier = Modifier.fillMaxSize())
            // FactExp must come before the bare Contabilidad case, which sends every other
            // Contabilidad sub-tab to the facrec list.
            main == EntMainTab.Contabilidad.label && sub == EntContabilidadTab.FactExp.label ->
                RecordListTab("facexp", { fetchFacexpByEntidad(api, entidadId) }) { onCreate("facexp") }
            main == EntMainTab.Contabilidad.label ->
                RecordListTab("facrec", { fetchFacrecByEntidad(api, entidadId) }) { onCreate("facrec") }
            // first throws when sub matches no EntInversionesTab label. The inner when covers
            // every entry, so it needs no else.
            main == EntMainTab.Inversiones.label -> when (EntInversionesTab.entries.first { it.label == sub }) {
                EntInversionesTab.Resumen -> ScrollingTab {
                    InversionesScreen(InversionesScope.Entidad(entidadId), embedded = true)
                    CapTableSection(entidadId, onMercadoSecundarioClick = onMercadoSecundarioClick)
                }
                EntInversionesTab.Casos -> RecordListTab("casoinversion", { casosInversionRequest(api, entidadId, 0) }) { onCreate("casoinversion") }
                EntInversionesTab.Acciones -> RecordListTab("accion", { accionesByEntidadRequest(api, entidadId) }) { onCreate("accion") }
                EntInversionesTab.NotasConv -> RecordListTab("notaconv", { fetchNotasConvByEntidad(api, entidadId) }) { onCreate("notaconv") }
                EntInversionesTab.Aportes -> RecordListTab("aportacion", { aportacionesByEntidadRequest(api, entidadId) }) { onCreate("aportacion") }
                EntInversionesTab.Rondas -> RecordListTab("ronda", { fetchRondasByEntidad(api, entidadId) }) { onCreate("ronda") }
                // Both lists get weight 1f, so they split the height evenly, with the Emisiones
                // title between them.
                EntInversionesTab.Dividendos -> Column(Modifier.fillMaxSize()) {
                    Box(Modifier.weight(1f)) { RecordListTab("dividendo", { dividendosByEntidadRequest(api, entidadId) }) { onCreate("dividendo") } }
                    ListTitle("Emisiones")
                    // The emisiones list has no create lambda, so only dividendos get a "+" from
                    // here.
                    Box(Modifier.weight(1f)) { RecordListTab("dividendoemision", { api.getDividendosEmisionByEntidad(entidadId) }) }
                }
                EntInversionesTab.Socios -> RecordListTab("socio", { fetchSociosByEntidad(api, entidadId) }) { onCreate("socio") }
                EntInversionesTab.Solicitudes -> ParentRecordsTab("inversolicitud", "entidad", entidadId) { onCreate("inversolicitud") }
            }
            else -> {
                // Same lookup as the other detail screens: the DesarTab's modelType, else the
                // "main/sub" key, which must exist in SUB_TAB_MODELS or getValue throws.
                val model = desar?.modelType ?: SUB_TAB_MODELS.getValue("$main/$sub")
                ParentRecordsTab(model, "entidad", entidadId) { onCreate(model) }
            }
        }
    }
}
