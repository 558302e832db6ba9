package art.abior.android.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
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


object TasksScreenKt {

  /**
   * Stored once so every top bar reuses the same lambda instance.
   */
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
    var tab by rememberSaveable(stateSaver = enumSaver<ModelTab>()) { mutableStateOf(ModelTab.Agenda) }
    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        AbiorTopBar(onLogoClick = onLogoClick, content = TasksScreenKt.topBarSearchBarLambda)
        ScrollableTabRow(selectedTabIndex = tab.ordinal, containerColor = Abior.bgPrimary, contentColor = Abior.accentPrimary) {
            ModelTab.entries.forEach { t ->
                Tab(selected = t == tab, onClick = { tab = t }, text = { Text(t.label) })
            }
        }
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when (tab) {
                ModelTab.Quehaceres -> QuehaceresListScreen(onQuehacerClick = { onOpen("quehacer", it) })
                ModelTab.Planes -> PlanesScreen(onLogoClick = onLogoClick, onPlanClick = { onOpen("plan", it) })
                ModelTab.Preparacion -> PreparacionTabContent(refreshKey = refreshKey, onTareaClick = { onOpen("tarea", it) })
                ModelTab.Agenda, ModelTab.Tareas -> Unit
            }
        }
        ArchivadosSection(tab) { route, id ->
            onOpen(mapOf("Evento" to "evento", "Planes" to "plan", "Quehaceres" to "quehacer").getOrDefault(route, "tarea"), id)
        }
    }
}
