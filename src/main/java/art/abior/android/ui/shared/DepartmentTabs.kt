/*
 * Provides the shared parts of department detail screens: a header with a two-level tab row, and
 * tab bodies that load and list records. DepartmentDetailScreen draws the header bar and hands its
 * tabs to DepartmentTabs. DepartmentTabs keeps the selected main tab and sub-tab and passes both
 * labels to the caller's content lambda. SUB_TAB_MODELS maps labels of the form
 * "Department/Sub-tab" to model names. RecordListTab and AvisosTab fetch their data on the IO
 * dispatcher and show an empty-state text when nothing comes back. RecordListTab reloads whenever
 * LocalRefreshKey changes, and recordRows and JsonObject.text flatten any list answer into (id,
 * name) rows.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.AvisoDto
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.ui.theme.Abior
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * A detail screen with department tabs: the back arrow, [title], the bell and the options menu of
 * [modelType] (edit, favourite, follow, metadata, permissions …), then [DepartmentTabs].
 */
@Composable
fun DepartmentDetailScreen(
    modelType: String,
    objectId: String,
    title: String,
    tabs: List<Pair<String, List<String>>>,
    onBack: () -> Unit,
    onEdit: () -> Unit = {},
    extraActions: List<DetailMenuAction> = emptyList(),
    content: @Composable (main: String, sub: String) -> Unit,
) {
    // Local, non-saved state for the options menu: the icon button opens it, and the menu's
    // dismiss callback closes it again.
    var menuExpanded by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, contentDescription = "Atrás", tint = Abior.textPrimary) }
            // The weight of 1f lets the title take all leftover width, so the bell and the options
            // button stay pinned to the end of the row; long titles are cut to one line.
            Text(title, Modifier.weight(1f), color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            NotificationBellAuto()
            Box {
                IconButton(onClick = { menuExpanded = true }) {
                    Icon(Icons.Default.MoreVert, contentDescription = "Opciones", tint = Abior.textPrimary)
                }
                // The menu entries are built from the record's id, type and title, plus the
                // caller's edit callback and extra actions.
                DetailOptionsMenu(menuExpanded, { menuExpanded = false },
                    defaultDetailMenuActions(objectId, modelType, title, onEdit = onEdit, extraActions = extraActions))
            }
        }
        // The tabs sit below the header bar and fill the rest of the column.
        DepartmentTabs(tabs, content)
    }
}

/** A sub-tab's content that is a plain column (sections, cards), scrolled within the tab. */
@Composable
fun ScrollingTab(content: @Composable ColumnScope.() -> Unit) =
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp), content = content)

/**
 * The department tabs of a detail screen (entidad, emprendimiento, estación, artefacto, arver, plan,
 * grupo): one tab row per level, main tabs over their sub-tabs. [tabs] are the main tabs' labels
 * with their sub-tabs' labels (empty where a department has none); [content] gets the selected
 * main tab and sub-tab ("" when there is none).
 */
@Composable
fun DepartmentTabs(
    tabs: List<Pair<String, List<String>>>,
    content: @Composable (main: String, sub: String) -> Unit,
) {
    // The first main tab is the default, so tabs must hold at least one entry, because first()
    // throws on an empty list. The choice is saved across configuration changes.
    var main by rememberSaveable { mutableStateOf(tabs.first().first) }
    // If the saved main label is no longer among tabs, this falls back to no sub-tabs instead of
    // failing.
    val subTabs = tabs.firstOrNull { it.first == main }?.second.orEmpty()
    // The state is keyed by main, so picking another main tab resets the sub-tab to that tab's
    // first entry. For example, with ("Finanzas", ["Costos", "Ingresos"]) and ("Resumen", []),
    // choosing Resumen gives sub "".
    var sub by rememberSaveable(main) { mutableStateOf(subTabs.firstOrNull().orEmpty()) }
    Column(Modifier.fillMaxSize()) {
        // Each label is passed as both halves of the pair given to the tab row, so the selected
        // value reported back is the label itself.
        AbiorTabRow(tabs.map { it.first to it.first }, main, { main = it })
        // The second row is drawn only when the selected main tab has sub-tabs.
        if (subTabs.isNotEmpty()) AbiorTabRow(subTabs.map { it to it }, sub, { sub = it })
        // The weight gives the content all the height left under the one or two tab rows.
        Box(Modifier.weight(1f)) { content(main, sub) }
    }
}

/** The model each department sub-tab lists, by "Department/Sub-tab" label (Desarrollo's tabs carry their own). */
val SUB_TAB_MODELS = mapOf(
    "Compras/Artículos" to "articulo_compra", "Compras/Proveedores" to "proveedor", "Compras/Órdenes" to "orden",
    "Contabilidad/Fact. Exp." to "facexp", "Contabilidad/Fact. Rec." to "facrec",
    "Diseño/Propuestas" to "propuesta", "Diseño/Votaciones" to "votacion", "Diseño/Modulos" to "modulo",
    "Diseño/Componentes" to "componente", "Diseño/Sistemas" to "sistema",
    "Finanzas/Fuentes de Ingreso" to "fuente_ingreso", "Finanzas/Costos" to "costo", "Finanzas/Ingresos" to "ingreso",
    "Finanzas/Egresos" to "egreso", "Finanzas/Cuentas" to "monedero", "Finanzas/Movimientos" to "movfi",
    "Finanzas/Préstamos Exp." to "prestamo_exp", "Finanzas/Préstamos Rec." to "prestamo_rec",
    "Inversiones/Casos" to "casoinversion", "Inversiones/Acciones" to "accion", "Inversiones/Notas Conv." to "notaconv",
    "Inversiones/Aportes" to "aportacion", "Inversiones/Aportaciones" to "aportacion", "Inversiones/Rondas" to "ronda",
    "Inversiones/Dividendos" to "dividendo", "Inversiones/Socios" to "socio", "Inversiones/Solicitudes" to "inversolicitud",
    "Logística/Almacenes" to "almacen", "Logística/SKUs" to "sku", "Logística/Entradas" to "inventario_entrada", "Logística/Salidas" to "inventario_salida",
    "Marketing/Propuesta de Valor" to "propuesta_valor", "Marketing/Leads" to "lead", "Marketing/Contactos" to "contacto_mkt",
    "Marketing/Campañas" to "campana", "Marketing/Artículos" to "articulo_mkt", "Marketing/Marcas" to "marca",
    "Marketing/Páginas" to "pagina", "Marketing/CTAs" to "cta", "Marketing/Exhibidores" to "exhibidor",
    "Marketing/Newsletters" to "newsletter", "Marketing/Perfiles" to "perfil_mkt", "Marketing/Caminos" to "camino",
    "Marketing/Etapas" to "caminoetapa", "Marketing/Certificados" to "marcacertificado", "Marketing/Contenidos" to "contenido",
    "Marketing/Canales Comunicacion" to "canal_comunicacion",
    "Organización/Oficios" to "oficio", "Organización/Procesos" to "proceso", "Organización/Procedimientos" to "procedimiento",
    "Organización/Pasos" to "procedpaso",
    "Soporte/Tickets" to "ticket", "Soporte/FAQs" to "faq", "Soporte/Tutoriales" to "tutorial",
    // Artefacto, arver and test version sub-tabs, labelled by their string resources.
    "Compras/Inversión" to "casoinversion", "Diseño/Funciones" to "funcion", "Diseño/Módulos" to "modulo",
    "Diseño/Historias de usuario" to "historiausuario", "Diseño/Fallas" to "falla", "Diseño/Diagnósticos" to "diagnostico",
    "Diseño/Directrices" to "directriz", "Finanzas/Préstamos otorgados" to "prestamo_exp",
    "Finanzas/Préstamos recibidos" to "prestamo_rec", "Marketing/Boletines" to "newsletter",
    "Marketing/Certificados de marca" to "marcacertificado",
)

/** MainScreen's count of records stored through its create forms: lists under a detail reload when it changes. */
val LocalRefreshKey = compositionLocalOf { 0 }

/**
 * The records of [modelType] under a parent, as a sub-tab lists them: [load] fetches them (a paged
 * answer, a bare list or a `results` map); each row opens its record through the router, and "+"
 * ([onCreate], where the type can be created there) opens the create form under the parent.
 */
@Composable
fun RecordListTab(modelType: String, load: suspend () -> Response<*>, onCreate: (() -> Unit)? = null) {
    // Row clicks go through the router callback taken from composition, called with the model type
    // and the record id.
    val open = LocalOnSearchResultClick.current
    // A null value means "not loaded yet", which is different from an empty list. Keying the state
    // on modelType clears the old rows when the type changes.
    var rows by remember(modelType) { mutableStateOf<List<Pair<String, String>>?>(null) }
    // The load re-runs when the model type changes or when the refresh count rises after a create
    // form stores a record.
    LaunchedEffect(modelType, LocalRefreshKey.current) {
        // Any failure, whether in the request, an empty body or the JSON walk, ends as an empty
        // list, so the tab shows "Sin registros" instead of crashing.
        rows = runCatching { withContext(Dispatchers.IO) { recordRows(load().body()) } }.getOrNull().orEmpty()
    }
    Column(Modifier.fillMaxSize()) {
        if (onCreate != null) {
            // The list title is empty here and serves only to carry the add button at its trailing
            // end.
            ListTitle("", trailing = {
                IconButton(onClick = onCreate) { Icon(Icons.Filled.Add, contentDescription = "Agregar", tint = Abior.accentPrimary) }
            })
        }
        // The empty text appears only once a load has finished with no rows. While loading (null),
        // nothing is shown.
        if (rows?.isEmpty() == true) Text("Sin registros", Modifier.padding(20.dp), color = Abior.textMuted, fontSize = 13.sp)
        LazyColumn(Modifier.fillMaxSize()) {
            // Rows destructure to (id, alias), and a click opens that record through the router.
            items(rows.orEmpty()) { (id, alias) ->
                Text(alias, Modifier.fillMaxWidth().clickable { open(modelType, id) }.padding(horizontal = 20.dp, vertical = 12.dp),
                    color = Abior.textPrimary, fontSize = 15.sp)
            }
        }
    }
}

/** The records of [modelType] whose [parentField] is [parentId], from the type's endpoint. */
@Composable
fun ParentRecordsTab(modelType: String, parentField: String, parentId: String, onCreate: (() -> Unit)? = null) =
    RecordListTab(modelType, { ApiClient.api.getGenericList("${apiBaseUrl()}/${modelEndpoint(modelType)}/?$parentField=$parentId") }, onCreate)

/** (id, name) of each record in a list answer, named as the `*_alias` fields name it. */
private fun recordRows(body: Any?): List<Pair<String, String>> {
    // Gson turns the already-parsed body, whatever its type, back into a JSON tree, so paged,
    // bare-list and map answers can be read the same way. A null body gives no rows.
    val tree = Gson().toJsonTree(body ?: return emptyList())
    // A bare array is used as it is. An object without "results" gives no rows. A body that is
    // neither an array nor an object throws here, and RecordListTab's runCatching turns that into
    // an empty list.
    val items = if (tree.isJsonArray) tree.asJsonArray else tree.asJsonObject.getAsJsonArray("results") ?: return emptyList()
    // Elements that are not objects are skipped.
    return items.filter { it.isJsonObject }.map { it.asJsonObject }.map { o ->
        val name = listOf("alias", "nombre", "name", "titulo", "title", "razon_social", "folio", "display_label")
            .firstNotNullOfOrNull { k -> o.text(k) }
        // A record with none of the name keys shows its id instead. A missing id leaves both
        // halves as "".
        o.text("id").orEmpty() to (name ?: o.text("id").orEmpty())
    }
}

/**
 * Only primitives count: JSON null, arrays and objects give null, and numbers and flags come back
 * as their string form. Blank strings also give null, so the caller moves on to the next key.
 */
private fun JsonObject.text(key: String): String? =
    get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }

/**
 * A department screen's Avisos: the active avisos [load] fetches, or with "Ver archivados" all of them
 * ([loadAll]), each opening its detail (archived ones dimmed).
 */
@Composable
fun AvisosTab(load: suspend () -> Response<PaginatedResponse<AvisoDto>>, loadAll: suspend () -> Response<PaginatedResponse<AvisoDto>>) {
    // Clicks open the aviso through the same router callback, with the type "aviso".
    val open = LocalOnSearchResultClick.current
    // When this is false, only the active avisos from load are shown. When it is true, every aviso
    // from loadAll is shown.
    var all by remember { mutableStateOf(false) }
    // Null means "not loaded yet". Toggling does not clear the list, so the previous list stays
    // visible until the other load finishes.
    var avisos by remember { mutableStateOf<List<AvisoDto>?>(null) }
    LaunchedEffect(all) {
        // Only the results page of the paged answer is used. A failed call or a missing body
        // becomes an empty list.
        avisos = runCatching { withContext(Dispatchers.IO) { (if (all) loadAll() else load()).body()?.results } }.getOrNull().orEmpty()
    }
    ScrollingTab {
        // The button label names the view it switches to, not the view currently shown.
        TextButton(onClick = { all = !all }) { Text(if (all) "Solo activos" else "Ver archivados", color = Abior.accentPrimary) }
        if (avisos?.isEmpty() == true) Text("Sin avisos", Modifier.padding(vertical = 16.dp), color = Abior.textMuted, fontSize = 13.sp)
        // Archived avisos are drawn dimmed. They only appear in the full list.
        avisos.orEmpty().forEach { aviso -> AvisoCard(aviso, dimmed = aviso.archivado) { open("aviso", aviso.id) } }
    }
}

/** The plain fields of a loaded record (text, numbers, flags), as a Resumen tab lists them. */
fun recordFields(data: Map<String, Any?>): List<Pair<String, String>> =
    data.filter { (k, v) -> k != "id" && (v is String || v is Number || v is Boolean) && v.toString().isNotBlank() }
        .map { (k, v) -> k.replace('_', ' ').replaceFirstChar { it.uppercase() } to v.toString() }
