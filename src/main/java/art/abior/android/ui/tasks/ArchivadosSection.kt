/*
 * Shows a collapsible "Archivados" section for the current tab and lists up to ten finished or
 * past items from the API as clickable rows. All state is held in remember(tab), so switching tab
 * resets the items, fetch state, counter and expansion together. Expanding the section increments
 * refreshTick, which restarts the LaunchedEffect. That effect fetches on the IO dispatcher and
 * writes items and then fetchState. fetchState selects what the section body shows, and a row
 * click reports the tab's route name and the item id to the caller.
 */
package art.abior.android.ui.tasks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.CollapsibleSection
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Ruta de detalle que corresponde a cada tab
private fun ModelTab.routeName(): String = when (this) {
    ModelTab.Agenda -> "Evento"
    ModelTab.Planes -> "Planes"
    ModelTab.Quehaceres -> "Quehaceres"
    // Preparacion maps to the same route as Tareas, but its fetch always yields an empty list, so
    // no row for it ever calls this mapping.
    ModelTab.Tareas, ModelTab.Preparacion -> "Tareas"
}

/**
 * Callers receive the detail route name and the item id through onItemClick and decide how to
 * navigate.
 */
@Composable
fun ArchivadosSection(
    tab: ModelTab,
    onItemClick: (route: String, id: String) -> Unit
) {
    // Estado por tab; los archivados se cargan al expandir incrementando refreshTick.
    var items by remember(tab) { mutableStateOf<List<ArchivadoItem>>(emptyList()) }
    // Idle is drawn as the spinner. It is only visible once the section is expanded, and by then
    // the first expansion has already started a fetch.
    var fetchState by remember(tab) { mutableStateOf(FetchState.Idle) }
    // Zero means the section has never been expanded in this tab. Each expansion adds one, so
    // reopening the section always fetches again.
    var refreshTick by remember(tab) { mutableIntStateOf(0) }
    var expanded by remember(tab) { mutableStateOf(false) }

    // Keyed on both refreshTick and tab, so a change to either cancels any fetch in progress and
    // starts over.
    LaunchedEffect(refreshTick, tab) {
        // Skips the first composition, where the tick is 0, so nothing loads while the section has
        // never been opened.
        if (refreshTick > 0) {
            fetchState = FetchState.Loading
            try {
                val api = ApiClient.api
                // A non-successful HTTP response returns an empty list from its branch. It ends in
                // the Empty state rather than Error; only a thrown exception reaches the catch.
                val loaded = withContext(Dispatchers.IO) {
                    when (tab) {
                        ModelTab.Agenda -> {
                            // Agenda asks for at most ten past events and passes no-cache, so each
                            // expansion requests fresh data.
                            val r = api.getMisEventosPasados(limit = 10, cacheControl = "no-cache")
                            if (!r.isSuccessful) return@withContext emptyList()
                            // Agenda no sigue contrato de PaginatedResponse — respuesta es lista plana
                            val list = r.body().orEmpty()
                            // A blank alias falls back to "Evento", and the subtitle carries the
                            // event's end date.
                            list.map { ev ->
                                ArchivadoItem(
                                    id = ev.id,
                                    alias = ev.alias.ifBlank { "Evento" },
                                    subtitle = ev.fechaFin
                                )
                            }
                        }
                        ModelTab.Planes -> {
                            // Each paginated branch requests up to ten items with status
                            // "terminado" and shows the entity's emprendimiento as the subtitle.
                            val r = api.getPlanesArchivados(status = "terminado", ordering = "-updated", pageSize = 10, cacheControl = "no-cache")
                            if (!r.isSuccessful) return@withContext emptyList()
                            // A null body is treated like an empty results list, which leads to
                            // the Empty state.
                            val body = r.body()
                            (body?.results ?: emptyList()).map {
                                ArchivadoItem(
                                    id = it.id,
                                    alias = it.alias.ifBlank { "Plan" },
                                    subtitle = it.emprendimiento
                                )
                            }
                        }
                        ModelTab.Quehaceres -> {
                            val r = api.getQuehaceresArchivados(status = "terminado", ordering = "-updated", pageSize = 10, cacheControl = "no-cache")
                            if (!r.isSuccessful) return@withContext emptyList()
                            val body = r.body()
                            (body?.results ?: emptyList()).map {
                                ArchivadoItem(
                                    id = it.id,
                                    alias = it.alias.ifBlank { "Quehacer" },
                                    subtitle = it.emprendimiento
                                )
                            }
                        }
                        ModelTab.Tareas -> {
                            val r = api.getTareasArchivados(status = "terminado", ordering = "-updated", pageSize = 10, cacheControl = "no-cache")
                            if (!r.isSuccessful) return@withContext emptyList()
                            val body = r.body()
                            (body?.results ?: emptyList()).map {
                                ArchivadoItem(
                                    id = it.id,
                                    alias = it.alias.ifBlank { "Tarea" },
                                    subtitle = it.emprendimiento
                                )
                            }
                        }
                        // Preparacion has no endpoint here, so it always lands in the Empty state.
                        ModelTab.Preparacion -> emptyList()
                    }
                }
                // items is written before fetchState, so the Loaded branch never renders a stale
                // list from the previous fetch.
                items = loaded
                // For example, zero results give Empty and the "Sin …" text, while three results
                // give Loaded, three rows and the badge "3".
                fetchState = if (loaded.isEmpty()) FetchState.Empty else FetchState.Loaded
            } catch (_: Exception) {
                // After an error, items keeps its previous list, but no branch displays it until a
                // later fetch succeeds.
                fetchState = FetchState.Error
            }
        }
    }

    // The badge appears only in the Loaded state. Collapsing only sets expanded to false, while
    // every expansion bumps the tick and triggers a reload.
    CollapsibleSection(
        icon = Icons.Outlined.Archive,
        title = "Archivados",
        badge = if (fetchState == FetchState.Loaded) items.size.toString() else null,
        expanded = expanded,
        onExpandedChange = { expanded = it; if (it) refreshTick++ }
    ) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
            when (fetchState) {
                // Idle shares the spinner with Loading, so the body never shows an empty area
                // before the first fetch finishes.
                FetchState.Loading, FetchState.Idle -> {
                    // Spinner inline mientras carga.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 12.dp),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = Abior.accentPrimary,
                            strokeWidth = 2.dp
                        )
                    }
                }
                FetchState.Error -> Text(
                    text = "No se pudieron cargar los archivados",
                    color = Abior.textMuted,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(vertical = 8.dp)
                )
                // For tabs other than Agenda, the message is built from the tab's label in
                // lowercase.
                FetchState.Empty -> Text(
                    // Agenda muestra eventos pasados; los otros tabs, elementos terminados.
                    text = if (tab == ModelTab.Agenda) "Sin eventos pasados"
                    else "Sin ${tab.label.lowercase()} terminados",
                    color = Abior.textMuted,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(vertical = 8.dp)
                )
                FetchState.Loaded -> {
                    // A 4dp spacer follows every row, including the last one.
                    items.forEach { item ->
                        ArchivadoRow(
                            item = item,
                            onClick = { onItemClick(tab.routeName(), item.id) }
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                }
            }
        }
    }
}

/**
 * Renders one archived item as a rounded, clickable surface. The alias is cut to one line with an
 * ellipsis.
 */
@Composable
private fun ArchivadoRow(item: ArchivadoItem, onClick: () -> Unit) {
    // Fila compacta
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        shape = RoundedCornerShape(8.dp),
        color = Abior.bgSurface
    ) {
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            Text(
                text = item.alias,
                color = Abior.textPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The subtitle line is left out when it is null or blank, so such an item shows the
            // alias alone.
            if (!item.subtitle.isNullOrBlank()) {
                Text(
                    text = item.subtitle,
                    color = Abior.textMuted,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
