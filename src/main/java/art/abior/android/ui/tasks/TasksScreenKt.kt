/*
 * Builds the Tasks screen: a top bar with a search field, a scrollable row of sub-tabs, the chosen
 * tab's content in the remaining height, and an archived section below it. The selected tab lives
 * in saveable state and picks which list composes. Every row click is turned into a model type
 * string plus an id and passed to the caller's onOpen. Agenda and Tareas share one list composable
 * that fetches its rows once off the main thread when it enters composition.
 */
package art.abior.android.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import art.abior.android.ui.tasks.preparacion.PreparacionScreenV2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import art.abior.android.ui.shared.AbiorSearchBar
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.enumSaver
import art.abior.android.ui.theme.Abior


/**
 * Holds the search bar lambda in a single object, so the top bar gets the same lambda instance on
 * every recomposition.
 */
object TasksScreenKt {

  val topBarSearchBarLambda: @Composable RowScope.() -> Unit = {
    AbiorSearchBar()
  }
}

/**
 * The Tasks tab: one sub-tab per [ModelTab] over its list, with the archived items of that tab
 * under it. [onOpen] receives a model type ("plan", "quehacer", "tarea", "evento") and an id.
 */
@Composable
fun TasksScreen(
    onLogoClick: () -> Unit = {},
    refreshKey: Int = 0,
    onOpen: (type: String, id: String) -> Unit = { _, _ -> },
) {
    // The tab is saved through enumSaver, so it survives configuration changes; a fresh screen
    // starts on Agenda.
    var tab by rememberSaveable(stateSaver = enumSaver<ModelTab>()) { mutableStateOf(ModelTab.Agenda) }
    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        AbiorTopBar(onLogoClick = onLogoClick, content = TasksScreenKt.topBarSearchBarLambda)
        // Using ordinal as the selected index only works because the tabs below are emitted in
        // ModelTab.entries order.
        ScrollableTabRow(selectedTabIndex = tab.ordinal, containerColor = Abior.bgPrimary, contentColor = Abior.accentPrimary) {
            ModelTab.entries.forEach { t ->
                Tab(selected = t == tab, onClick = { tab = t }, text = { Text(t.label) })
            }
        }
        // weight(1f) gives the content all height left over, keeping the archived section pinned
        // at the bottom.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when (tab) {
                ModelTab.Quehaceres -> QuehaceresListScreen(onQuehacerClick = { onOpen("quehacer", it) })
                ModelTab.Planes -> PlanesScreen(onLogoClick = onLogoClick, onPlanClick = { onOpen("plan", it) })
                ModelTab.Preparacion -> Column {
                    // The summary (v1) or the table grouped by gafete (v2), where tareas are edited and added.
                    var tabla by rememberSaveable { mutableStateOf(false) }
                    // The label names the view the button switches to, not the one on screen.
                    TextButton(onClick = { tabla = !tabla }) { Text(if (tabla) "Ver resumen" else "Ver tabla", color = Abior.accentPrimary) }
                    if (tabla) PreparacionScreenV2(refreshKey = refreshKey, onTareaClick = { onOpen("tarea", it) })
                    else PreparacionTabContent(refreshKey = refreshKey, onTareaClick = { onOpen("tarea", it) })
                }
                // Eventos carry no status, so Agenda rows show only their alias; a null body
                // yields an empty list.
                ModelTab.Agenda -> TaskList({ ApiClient.api.getMisEventosProximos().body().orEmpty().map { TaskItem(it.id, it.alias, null, it.emprendimiento) } }) {
                    onOpen("evento", it)
                }
                // Only page 1 of tareas is requested, so later pages never appear here.
                ModelTab.Tareas -> TaskList({ ApiClient.api.getTareas(page = 1).body()?.results.orEmpty().map { TaskItem(it.id, it.alias, it.status, it.emprendimiento) } }) {
                    onOpen("tarea", it)
                }
            }
        }
        // Route names map to model types, and any route outside the map opens as a tarea; for
        // example "Planes" gives "plan" and "Evento" gives "evento".
        ArchivadosSection(tab) { route, id ->
            onOpen(mapOf("Evento" to "evento", "Planes" to "plan", "Quehaceres" to "quehacer").getOrDefault(route, "tarea"), id)
        }
    }
}

/** The user's eventos (Agenda) or tareas (Tareas) as [load] fetches them, each row opening its detail. */
@Composable
private fun TaskList(load: suspend () -> List<TaskItem>, onClick: (String) -> Unit) {
    // Null means still loading; an empty list means loaded with nothing to show.
    var items by remember { mutableStateOf<List<TaskItem>?>(null) }
    // Keyed on Unit, the fetch runs once each time this list enters composition, such as when its
    // tab is selected again. Any failure becomes an empty list.
    LaunchedEffect(Unit) { items = runCatching { withContext(Dispatchers.IO) { load() } }.getOrNull().orEmpty() }
    LazyColumn(Modifier.fillMaxSize()) {
        // The empty message appears only after loading finishes; while items is null the list
        // stays blank.
        if (items?.isEmpty() == true) item { Text("Sin elementos", Modifier.padding(20.dp), color = Abior.textMuted, fontSize = 13.sp) }
        items(items.orEmpty()) { t ->
            Row(Modifier.fillMaxWidth().clickable { onClick(t.id) }.padding(horizontal = 20.dp, vertical = 12.dp)) {
                // weight(1f) lets the alias take the free width, pushing the status to the row's
                // end.
                Text(t.alias, Modifier.weight(1f), color = Abior.textPrimary, fontSize = 15.sp)
                // Underscores become spaces for display, so "in_progress" shows as "in progress".
                t.status?.let { Text(it.replace('_', ' '), color = Abior.textMuted, fontSize = 12.sp) }
            }
        }
    }
}
