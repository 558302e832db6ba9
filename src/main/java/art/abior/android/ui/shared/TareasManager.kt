/*
 * Loads the tareas of a single quehacer or of a whole plan from the API and renders them as a
 * status kanban, a sorted list or a Gantt-style timeline. TareasManager holds the loaded lists,
 * the loading and error flags and three saveable id sets for collapse and expand state. It reloads
 * whenever the id or refreshTrigger changes. It then picks a plan view, which groups tareas under
 * their quehaceres, or a flat view for one quehacer. Status edits come back up through callbacks
 * that replace one item by id in the held list; plan kanban quehacer changes go to the backend
 * first and are applied locally only when no error text comes back. The MutableState helpers
 * repeat the same read, toggle and replace logic outside composition, and dates are shown in
 * Mexico City time.
 */
package art.abior.android.ui.shared

import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.model.TareaDto
import art.abior.android.ui.tasks.toStatusPillError
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.draw.clip
import art.abior.android.ui.tasks.statusColor
import art.abior.android.ui.tasks.statusLabel
import art.abior.android.ui.tasks.statusOrder
import kotlin.comparisons.nullsLast
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Checklist
import kotlin.comparisons.compareBy
import androidx.compose.foundation.clickable
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Person
import art.abior.android.ui.tasks.ClickableStatusPill
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.material.icons.outlined.AccountTree
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.CheckCircleOutline
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.material.icons.outlined.ViewList
import androidx.compose.ui.graphics.vector.ImageVector
import java.time.ZoneId
import java.util.Locale
import android.widget.Toast
import androidx.compose.foundation.border
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import art.abior.android.ui.tasks.StatusPickerSheet
import kotlinx.coroutines.launch

/** Zona horaria de CDMX. */
private val CDMX_ZONE = java.time.ZoneId.of("America/Mexico_City")

/**
 * Loads the tareas of exactly one quehacer or plan and shows them in the chosen view mode.
 */
@Composable
fun TareasManager(
    viewMode: TareasViewMode,
    onTareaClick: (String) -> Unit,
    quehacerId: String? = null,
    planId: String? = null,
    refreshTrigger: Int = 0,
    onCountChange: (Int) -> Unit = {},
) {
    // Exactly one id must be non-null: both null or both set throws IllegalArgumentException
    // during composition. This check is what later makes quehacerId!! safe whenever planId is
    // null.
    require((quehacerId == null) != (planId == null)) {
        "TareasManager requiere exactamente uno de quehacerId o planId"
    }

    // Keyed on both ids, so switching to another quehacer or plan starts from an empty list
    // instead of showing the previous source's tareas. The other flags below are not keyed and are
    // reset by the load effect instead.
    var tareas by remember(quehacerId, planId) { mutableStateOf<List<TareaDto>>(emptyList()) }
    // Filled only in plan mode; quehacer mode sets it back to empty after each load.
    var quehaceres by remember { mutableStateOf<List<QuehacerDto>>(emptyList()) }
    // Starts true so the very first composition shows the spinner, before the LaunchedEffect below
    // has had a chance to run.
    var isLoading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf<String?>(null) }
    // Written by loadPlanTareas through its callback and used here only in the summary log line.
    var usedFallback by remember { mutableStateOf(false) }

    // Collapse persistente via rememberSaveable.
    var collapsed by rememberSaveable(stateSaver = listSaver<Set<String>, String>(save = { it.toList() }, restore = { it.toSet() })) { mutableStateOf(setOf()) }
    // Flips membership of one quehacer id; a new immutable set is assigned each time, which is
    // what triggers recomposition. The listSaver stores it as a list so it survives configuration
    // changes, and set semantics rule out duplicates.
    val toggleCollapse: (String) -> Unit = { id ->
        collapsed = if (collapsed.contains(id)) collapsed - id else collapsed + id
    }

    // Crono: quehaceres expandidos para mostrar las tareas hijas debajo de cada quehacer.
    var expandedCronograma by rememberSaveable(stateSaver = listSaver<Set<String>, String>(save = { it.toList() }, restore = { it.toSet() })) { mutableStateOf(setOf()) }
    // Same flip as toggleCollapse, but for the Gantt plan view, where membership means expanded,
    // so groups start collapsed.
    val toggleExpandCronograma: (String) -> Unit = { id ->
        expandedCronograma = if (expandedCronograma.contains(id)) expandedCronograma - id
        else expandedCronograma + id
    }
    // Kanban plan cards keep their own expanded set, so expanding a card there does not expand the
    // same quehacer in the Gantt view.
    var expandedKanban by rememberSaveable(stateSaver = listSaver<Set<String>, String>(save = { it.toList() }, restore = { it.toSet() })) { mutableStateOf(setOf()) }
    val toggleExpandKanban: (String) -> Unit = { id ->
        expandedKanban = if (expandedKanban.contains(id)) expandedKanban - id
        else expandedKanban + id
    }

    // Restarts on any of the three keys; changing one cancels the running load. Bumping
    // refreshTrigger forces a reload of the same source, for example after a tarea is created.
    LaunchedEffect(quehacerId, planId, refreshTrigger) {
        // The flags are reset at the start of each run, so a failure from an earlier load does not
        // linger after a successful retry.
        isLoading = true
        loadError = null
        usedFallback = false
        // Passed as the cacheControl argument to both API calls.
        val cc = "no-cache"
        try {
            if (planId != null) {
                // coroutineScope returns only once every coroutine started inside it has finished
                // and rethrows the first failure. Everything loadPlanTareas does therefore
                // completes before the summary log and isLoading = false below, and its exceptions
                // reach the catch.
                coroutineScope {
                    // Results come back through the four setter lambdas rather than a return
                    // value, so each field is written straight into this composable's state.
                    loadPlanTareas(
                        planId = planId,
                        cc = cc,
                        quehaceres = { quehaceres = it },
                        usedFallback = { usedFallback = it },
                        tareas = { tareas = it },
                        loadError = { loadError = it },
                    )
                }
            } else {
                // The network call runs on the IO dispatcher; the effect resumes on the main
                // thread to write state.
                val resp = withContext(Dispatchers.IO) {
                    ApiClient.api.getTareasByQuehacer(quehacerId!!, cacheControl = cc)
                }
                if (resp.isSuccessful) {
                    // A successful response with no body, or no results, becomes an empty list,
                    // which shows the empty-state message.
                    tareas = resp.body()?.results ?: emptyList()
                } else {
                    // The error body is cut to 500 characters so an HTML error page does not flood
                    // the log.
                    val body = resp.errorBody()?.string()?.take(500)
                    Log.e("TareasManager", "getTareasByQuehacer(quehacerId=$quehacerId) HTTP ${resp.code()} body=$body")
                    // tareas is not cleared on an HTTP error, so after a failed refresh of the
                    // same quehacer the previous list still renders below the error pill.
                    loadError = "Error HTTP ${resp.code()} cargando tareas del quehacer."
                }
                // Quehacer mode never groups, so any quehaceres from an earlier plan load are
                // dropped.
                quehaceres = emptyList()
            }
        } catch (e: Exception) {
            Log.e("TareasManager", "Failed to load tareas/quehaceres for planId=$planId quehacerId=$quehacerId: ${e.message}", e)
            // The exception message is cut to 200 characters so the pill stays short; the class
            // name is kept to tell network and parsing failures apart.
            loadError = "Excepcion al cargar: ${e::class.simpleName}: ${e.message?.take(200)}"
        }
        Log.i("TareasManager", "planId=$planId quehacerId=$quehacerId tareas=${tareas.size} quehaceres=${quehaceres.size} fallback=$usedFallback loadError=$loadError")
        // Reached after success and after a caught failure alike, so the spinner always clears
        // once the load ends.
        isLoading = false
        // Reports the size of whatever list is now held: 0 for an empty result, or the old count
        // if an HTTP error left the previous list in place.
        onCountChange(tareas.size)
    }

    // While loading, only a fixed 120 dp box with the spinner is composed and the early return
    // skips everything below, so the views never see a half-loaded list.
    if (isLoading) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(120.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                color = Abior.accentPrimary,
            )
        }
        return
    }

    // Show inline error pill when load fails.
    loadError?.let { errMsg ->
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            shape = RoundedCornerShape(8.dp),
            color = Color(0x33F44336),
        ) {
            // The pill is drawn above the content instead of replacing it, so any tareas still
            // held remain usable under the error.
            Text(
                errMsg,
                fontSize = 12.sp,
                color = Color(0xFFB71C1C),
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            )
        }
    }

    // Checked after the error pill, so a failed first load shows both the pill and the empty
    // message; the return keeps the views from rendering with no rows.
    if (tareas.isEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 32.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Only the wording differs: a plan result mentions the plan, a quehacer result does
            // not.
            val emptyText = when (planId) {
                null -> "Sin tareas todavia. Toca + para crear la primera."
                else -> "Sin tareas en este plan. Toca + para crear la primera."
            }
            Text(emptyText, color = Abior.textMuted, fontSize = 14.sp)
        }
        return
    }

    // Plan mode uses the quehacer-grouped views; quehacer mode uses the flat views.
    if (planId != null) {
        // Plan mode needs the quehaceres list, which groups tareas in the list and Gantt views and
        // supplies the cards of the kanban.
        when (viewMode) {
            TareasViewMode.Cronograma ->
                GanttPlanView(tareas, quehaceres, expandedCronograma, toggleExpandCronograma, onTareaClick)
            // The list callback only rewrites local state: the tarea with the matching id is
            // replaced by a copy carrying the new status, and every other element is kept as is.
            TareasViewMode.Lista ->
                ListaPlanView(tareas, quehaceres, collapsed, toggleCollapse, onTareaClick,
                    { id, st -> tareas = tareas.map { if (it.id == id) it.copy(status = st) else it } })
            // In plan mode the kanban moves quehaceres, not tareas, between status columns. The
            // suspend lambda sends the new status to the backend and returns null on success or
            // the error text to show.
            TareasViewMode.Kanban ->
                KanbanPlanView(quehaceres, tareas, expandedKanban, toggleExpandKanban, onTareaClick) { id, newStatus ->
                    val resp = withContext(Dispatchers.IO) {
                        ApiClient.api.updateQuehacerStatus(
                            id = id,
                            body = mapOf("status" to newStatus),
                        )
                    }
                    // toStatusPillError turns the response into null or an error text, and null is
                    // treated as success here.
                    val err = resp.toStatusPillError()
                    if (err == null) {
                        // The local list changes only after backend success. The new list then
                        // changes the remember key in KanbanPlanView, which regroups so the card
                        // moves to its new column.
                        quehaceres = quehaceres.map { if (it.id == id) it.copy(status = newStatus) else it }
                    }
                    // Returned through the card to NLayeredManager, which shows a non-null value
                    // as a toast.
                    err
                }
        }
    } else {
        when (viewMode) {
            // The flat Gantt view gets no status callback, so tareas can only be opened from it.
            TareasViewMode.Cronograma -> GanttView(tareas, onTareaClick)
            // Tareas are ordered by deadline; a status change replaces the matching tarea locally.
            TareasViewMode.Lista -> ListaView(tareas, onTareaClick) { id, st ->
                tareas = tareas.map { if (it.id == id) it.copy(status = st) else it }
            }
            // Same local replacement as the list view. The kanban regroups by status, so the
            // changed tarea moves to its new column on the next composition.
            TareasViewMode.Kanban -> KanbanView(tareas, onTareaClick) { id, newStatus ->
                tareas = tareas.map { t ->
                    if (t.id == id) t.copy(status = newStatus) else t
                }
            }
        }
    }
}

/**
 * Used for the bold title of ErrorMessage.
 */
private val ErrorRed = Color(0xFFF44336)

/**
 * Takes an index and returns Unit without reading it.
 */
internal fun ignoreIndex(index: Int) = Unit

/**
 * These read and write helpers take the MutableState holder itself, so they work outside
 * composition, for example in tests.
 */
private fun readTareas(tareas: MutableState<List<TareaDto>>) = tareas.value

internal fun writeTareas(tareas: MutableState<List<TareaDto>>, value: List<TareaDto>) {
    tareas.value = value
}

/**
 * Replaces the element whose id matches with a copy carrying newStatus. With no match the contents
 * are unchanged, but a new list is still written to the state.
 */
internal fun updateTareaStatusFirst(tareas: MutableState<List<TareaDto>>, id: String, newStatus: String) {
    writeTareas(tareas, readTareas(tareas).map { if (it.id == id) it.copy(status = newStatus) else it })
}

/**
 * Same replacement as updateTareaStatusFirst.
 */
internal fun updateTareaStatusSecond(tareas: MutableState<List<TareaDto>>, id: String, newStatus: String) {
    writeTareas(tareas, readTareas(tareas).map { if (it.id == id) it.copy(status = newStatus) else it })
}

/**
 * Same replacement as updateTareaStatusFirst.
 */
internal fun updateTareaStatusThird(tareas: MutableState<List<TareaDto>>, id: String, newStatus: String) {
    writeTareas(tareas, readTareas(tareas).map { if (it.id == id) it.copy(status = newStatus) else it })
}

private fun readQuehaceres(quehaceres: MutableState<List<QuehacerDto>>) = quehaceres.value

/**
 * Overwrites the whole list, just like the loader's quehaceres callback.
 */
internal fun writeQuehaceres(quehaceres: MutableState<List<QuehacerDto>>, value: List<QuehacerDto>) {
    quehaceres.value = value
}

private fun readIsLoading(isLoading: MutableState<Boolean>) = isLoading.value

private fun writeIsLoading(isLoading: MutableState<Boolean>, value: Boolean) {
    isLoading.value = value
}

/**
 * Unlike the nullable loadError held by TareasManager, this holder is typed non-null String, so
 * "no error" cannot be stored in it as null.
 */
private fun readLoadError(loadError: MutableState<String>) = loadError.value

internal fun writeLoadError(loadError: MutableState<String>, value: String) {
    loadError.value = value
}

private fun readUsedFallback(usedFallback: MutableState<Boolean>) = usedFallback.value

internal fun writeUsedFallback(usedFallback: MutableState<Boolean>, value: Boolean) {
    usedFallback.value = value
}

private fun readCollapsedQuehaceres(collapsedQuehaceres: MutableState<Set<String>>) = collapsedQuehaceres.value

private fun writeCollapsedQuehaceres(collapsedQuehaceres: MutableState<Set<String>>, value: Set<String>) {
    collapsedQuehaceres.value = value
}

/**
 * Together with restoreCollapsedQuehaceres this forms a saver pair: a Set becomes a List to be
 * saved and a Set again on restore. Membership survives the round trip; the scope parameter is not
 * read.
 */
internal fun saveCollapsedQuehaceres(scope: SaverScope, value: Set<String>) = value.toList()

internal fun restoreCollapsedQuehaceres(value: List<String>) = value.toSet()

/**
 * Starts with nothing collapsed, which in the list view means every group is open.
 */
internal fun emptyCollapsedQuehaceresState() = mutableStateOf(emptySet<String>())

/**
 * Adds the id if it is absent and removes it if present; toggling the same id twice restores the
 * original set.
 */
internal fun toggleCollapsedQuehacer(collapsedQuehaceres: MutableState<Set<String>>, id: String) {
    val current: Set<String> = readCollapsedQuehaceres(collapsedQuehaceres)
    val next: Set<String> = if (current.contains(id)) current - id else current + id
    writeCollapsedQuehaceres(collapsedQuehaceres, next)
}

private fun readExpandedCronograma(expandedCronograma: MutableState<Set<String>>) = expandedCronograma.value

private fun writeExpandedCronograma(expandedCronograma: MutableState<Set<String>>, value: Set<String>) {
    expandedCronograma.value = value
}

internal fun saveExpandedCronograma(scope: SaverScope, value: Set<String>) = value.toList()

internal fun restoreExpandedCronograma(value: List<String>) = value.toSet()

/**
 * Starts empty, which in the Gantt plan view means every group is closed.
 */
internal fun emptyExpandedCronogramaState() = mutableStateOf(emptySet<String>())

/**
 * The same flip as toggleCollapsedQuehacer, applied to the Gantt expanded set.
 */
internal fun toggleExpandedCronograma(expandedCronograma: MutableState<Set<String>>, id: String) {
    val current: Set<String> = readExpandedCronograma(expandedCronograma)
    val next: Set<String> = if (current.contains(id)) current - id else current + id
    writeExpandedCronograma(expandedCronograma, next)
}

private fun readExpandedKanban(expandedKanbanQuehaceres: MutableState<Set<String>>) = expandedKanbanQuehaceres.value

private fun writeExpandedKanban(expandedKanbanQuehaceres: MutableState<Set<String>>, value: Set<String>) {
    expandedKanbanQuehaceres.value = value
}

internal fun saveExpandedKanban(scope: SaverScope, value: Set<String>) = value.toList()

internal fun restoreExpandedKanban(value: List<String>) = value.toSet()

internal fun emptyExpandedKanbanState() = mutableStateOf(emptySet<String>())

/**
 * The same flip again, applied to the kanban expanded set.
 */
internal fun toggleExpandedKanban(expandedKanbanQuehaceres: MutableState<Set<String>>, id: String) {
    val current: Set<String> = readExpandedKanban(expandedKanbanQuehaceres)
    val next: Set<String> = if (current.contains(id)) current - id else current + id
    writeExpandedKanban(expandedKanbanQuehaceres, next)
}

@Composable
internal fun ErrorMessage(err: String) {
    // Shows a fixed title over the given message, left-aligned, with a 4 dp gap between the two
    // lines.
    Column(
        modifier            = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Error cargando tareas",
            color      = ErrorRed,
            fontSize   = 13.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            err,
            color    = Abior.textSecondary,
            fontSize = 11.sp
        )
    }
}

/**
 * Vista Kanban horizontal: una columna por estado, con scroll lateral.
 * Si el ancho de pantalla es suficiente caben todas; si no, hay que desplazar.
 */
@Composable
private fun KanbanView(
    tareas: List<TareaDto>,
    onTareaClick: (String) -> Unit,
    onStatusChanged: (String, String) -> Unit,
) {
    // A null status counts as "sin_iniciar". Keys come only from statusOrder, so a tarea whose
    // status is not in that list appears in no column. The grouping is redone only when the list
    // instance changes.
    val grouped = remember(tareas) {
        statusOrder.associateWith { st ->
            tareas.filter { (it.status ?: "sin_iniciar") == st }
        }
    }
    // Each column is a fixed 220 dp wide, so the row scrolls sideways once the columns exceed the
    // screen width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Walks statusOrder rather than the map, so the column order is fixed and columns with no
        // tareas still render.
        statusOrder.forEach { st ->
            KanbanColumn(
                status = st,
                items = grouped[st].orEmpty(),
                onTareaClick = onTareaClick,
                onStatusChanged = onStatusChanged,
            )
        }
    }
}

@Composable
private fun KanbanColumn(
    status: String,
    items: List<TareaDto>,
    onTareaClick: (String) -> Unit,
    onStatusChanged: (String, String) -> Unit,
) {
    // The status color is used for both the header dot and the label.
    val color = statusColor(status)
    Column(
        modifier = Modifier
            .width(220.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Abior.bgElevated)
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Cabecera de la columna
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(color))
            Spacer(Modifier.width(8.dp))
            Text(
                text = statusLabel(status),
                color = color,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // The count in the header is the number of tareas in this column.
            Text("${items.size}", color = Abior.textMuted, fontSize = 12.sp)
        }

        // An empty column shows a muted placeholder so the column keeps some height.
        if (items.isEmpty()) {
            Text("Vacio", color = Abior.textMuted, fontSize = 11.sp,
                modifier = Modifier.padding(vertical = 8.dp))
        } else {
            // Each card carries its own status pill; a change reported there goes up through
            // onStatusChanged to TareasManager's list.
            items.forEach { t ->
                TareaCard(t, onTareaClick, onStatusChanged)
            }
        }
    }
}

// ─── Lista plana (ordenada por fecha límite) ─────────────────────────────────

@Composable
private fun ListaView(
    tareas: List<TareaDto>,
    onTareaClick: (String) -> Unit,
    onStatusChanged: (String, String) -> Unit
) {
    // Compares the raw fechaLimite strings, so the order is chronological only when all values
    // share one format and offset. Null deadlines go last, and the sort is stable, so ties keep
    // the API order.
    val sorted = remember(tareas) {
        tareas.sortedWith(compareBy(nullsLast(naturalOrder())) { it.fechaLimite })
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Rows use TareaRowSimple, so a status change is saved to the backend before being
        // reported up.
        sorted.forEach { t ->
            TareaRowSimple(t, onTareaClick, onStatusChanged)
        }
    }
}

// ─── Agrupación por quehacer (orden según lista de quehaceres) ───────────────

private fun groupByQuehacer(
    tareas: List<TareaDto>,
    quehaceres: List<QuehacerDto>
): List<QuehacerGroup> {
    // A null quehacer is keyed as "", which never matches a real id below unless a quehacer itself
    // has an empty id.
    val byQuehacerId = tareas.groupBy { it.quehacer ?: "" }
    // Groups follow the order of the quehaceres list, and a quehacer with no tareas produces no
    // group. A blank alias falls back to the first 8 characters of the id.
    val ordered = quehaceres.mapNotNull { q ->
        val list = byQuehacerId[q.id].orEmpty()
        if (list.isEmpty()) null
        else QuehacerGroup(q.id, q.alias.ifBlank { q.id.take(8) }, list)
    }.toMutableList()
    // Tareas whose quehacer is null or not in the list are gathered here rather than dropped, so
    // every tarea appears in exactly one group.
    val knownIds = quehaceres.map { it.id }.toSet()
    val orphan = tareas.filter { (it.quehacer ?: "") !in knownIds }
    if (orphan.isNotEmpty()) {
        // The orphan group is always last and uses a fixed id, so it can be collapsed or expanded
        // like any other group.
        ordered += QuehacerGroup("__orphan__", "Sin quehacer asociado", orphan)
    }
    // No group is ever empty, because quehaceres without tareas are skipped and the orphan group
    // is added only when it has members.
    return ordered
}

// ─── Vista "Por quehacer": columnas por status del PROYECTO ─────────────────
//
// Cada columna representa una FASE del proyecto. Los quehaceres se reparten en
// esas columnas según su campo `status`.

private fun groupQuehaceresByStatusKanban(
    quehaceres: List<QuehacerDto>,
    tareas: List<TareaDto>
): Map<String, List<QuehacerWithTareas>> {
    // Tareas are keyed by quehacer id, with null as "", so each quehacer can pick up its own
    // tareas.
    val tareasByQuehacer = tareas.groupBy { it.quehacer ?: "" }
    // Every quehacer is kept, even one with no tareas, so that quehacer still shows as a card in
    // its status column.
    val withTareas = quehaceres.map { q ->
        QuehacerWithTareas(q, tareasByQuehacer[q.id].orEmpty())
    }
    // A null quehacer status counts as "sin_iniciar". A status outside statusOrder forms a group
    // that KanbanPlanView never reads.
    return withTareas.groupBy { it.quehacer.status ?: "sin_iniciar" }
}

@Composable
private fun KanbanPlanView(
    quehaceres: List<QuehacerDto>,
    tareas: List<TareaDto>,
    expandedQuehaceres: Set<String>,
    onToggleExpand: (String) -> Unit,
    onTareaClick: (String) -> Unit,
    onQuehacerStatusApply: suspend (String, String) -> String?
) {
    // Regrouping is keyed on both lists, so a local status change made by TareasManager moves the
    // card on the next composition.
    val byStatus = remember(quehaceres, tareas) {
        groupQuehaceresByStatusKanban(quehaceres, tareas)
    }
    // Todas las columnas (incluso vacías) para que el usuario vea el flujo del
    // proyecto completo. Scroll horizontal cuando no caben en pantalla.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Columns follow statusOrder and a missing key yields an empty list, so every phase column
        // is drawn.
        statusOrder.forEach { s ->
            val cell = byStatus[s].orEmpty()
            QuehacerKanbanColumn(
                s,
                cell,
                expandedQuehaceres,
                onToggleExpand,
                onTareaClick,
                onQuehacerStatusApply
            )
        }
    }
}

// One kanban status column: a header with the status dot, label and item count,
// followed by a card for each quehacer.
@Composable
private fun QuehacerKanbanColumn(
    status: String,
    items: List<QuehacerWithTareas>,
    expandedQuehaceres: Set<String>,
    onToggleExpand: (String) -> Unit,
    onTareaClick: (String) -> Unit,
    onQuehacerStatusApply: suspend (quehacerId: String, status: String) -> String?
) {
    // The same header layout as KanbanColumn, but the count is of quehaceres, not tareas.
    val sc = statusColor(status)
    Column(
        modifier            = Modifier
            .width(220.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Abior.bgElevated)
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(sc))
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text       = statusLabel(status),
                modifier   = Modifier.weight(1f),
                color      = sc, fontSize = 12.sp, fontWeight = FontWeight.Bold
            )
            Text(text = items.size.toString(), color = Abior.textMuted, fontSize = 12.sp)
        }
        // An empty status column shows the same muted placeholder as the tarea kanban.
        if (items.isEmpty()) {
            Text(
                text     = "Vacio",
                color    = Abior.textMuted,
                fontSize = 11.sp,
                modifier = Modifier.padding(vertical = 8.dp)
            )
        } else {
            // A card is expanded when its quehacer id is in the saved set, and tapping forwards
            // the id so TareasManager flips it.
            items.forEach { qwt ->
                QuehacerKanbanCard(
                    quehacer    = qwt.quehacer,
                    tareas      = qwt.tareas,
                    isExpanded  = expandedQuehaceres.contains(qwt.quehacer.id),
                    onToggle    = { onToggleExpand(qwt.quehacer.id) },
                    onTareaClick = onTareaClick,
                    onStatusApply = onQuehacerStatusApply
                )
            }
        }
    }
}

// ListaPlanView lists the task groups as collapsible sections, each holding its task rows.

// ── Vista: LISTA_PLAN ────────────────────────────────────────────────────────

@Composable
private fun ListaPlanView(
    tareas: List<TareaDto>,
    quehaceres: List<QuehacerDto>,
    collapsedQuehaceres: Set<String>,
    onToggleCollapse: (String) -> Unit,
    onTareaClick: (String) -> Unit,
    onStatusChanged: (String, String) -> Unit
) {
    // Grouping is redone only when either list changes, not on every collapse toggle.
    val grupos = remember(tareas, quehaceres) { groupByQuehacer(tareas, quehaceres) }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Groups are drawn in groupByQuehacer order, with the orphan group last.
        grupos.forEach { grupo ->
            val expanded = grupo.id !in collapsedQuehaceres
            CollapsibleSection(
                icon = Icons.Outlined.Checklist,
                title = grupo.alias,
                badge = "${grupo.tareas.size} tareas",
                expanded = expanded,
                onExpandedChange = { onToggleCollapse(grupo.id) }
            ) {
                // Rows inside a group are sorted ascending by waitMinutos, and the sort is stable,
                // so equal values keep their order.
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Tasks without a value sort last
                    grupo.tareas
                        .sortedWith(compareBy(nullsLast()) { it.waitMinutos })
                        .forEach { t ->
                            TareaRowSimple(
                                tarea = t,
                                onTareaClick = onTareaClick,
                                onStatusChanged = onStatusChanged
                            )
                        }
                }
            }
        }
    }
}

// Gantt-style plan view: groups tasks under their parent quehacer and draws each group
// as an expandable row with a progress count, showing its tasks when expanded.
@Composable
private fun GanttPlanView(
    tareas: List<TareaDto>,
    quehaceres: List<QuehacerDto>,
    expandedQuehaceres: Set<String>,
    onToggleExpand: (String) -> Unit,
    onTareaClick: (String) -> Unit,
) {
    // Uses the same grouping as the list view, so group order and the orphan group match between
    // the two.
    val groups = remember(tareas, quehaceres) { groupByQuehacer(tareas, quehaceres) }
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        groups.forEach { group ->
            val expanded = group.id in expandedQuehaceres
            // Only the exact status "terminado" counts as done; a null status becomes "" and
            // counts as pending. With 3 of 4 done the counter reads "3/4" in the muted color.
            val completadas = group.tareas.count { it.status.orEmpty() == "terminado" }
            val total = group.tareas.size
            // Requires total > 0 so an empty group could never read as complete. Since groups are
            // never empty, "4/4" is the only case that turns the counter green and semi-bold.
            val todasCompletadas = total > 0 && completadas == total
            Column {
                // Header del quehacer: toggle + alias + contador done/total.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onToggleExpand(group.id) }
                        .padding(horizontal = 8.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The arrow points down when open and right when closed; the content
                    // description names the action a tap will perform.
                    Icon(
                        imageVector = if (expanded) Icons.Filled.KeyboardArrowDown else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = if (expanded) "Colapsar" else "Expandir",
                        modifier = Modifier.size(16.dp),
                        tint = Abior.accentPrimary,
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = group.alias,
                        modifier = Modifier.weight(1f),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        color = Abior.textPrimary,
                        maxLines = 1,
                    )
                    Text(
                        text = "$completadas/$total",
                        fontSize = 11.sp,
                        color = if (todasCompletadas) Color(0xFF4CAF50) else Abior.textMuted,
                        fontWeight = if (todasCompletadas) FontWeight.SemiBold else FontWeight.Normal,
                    )
                }
                // An open group reuses the flat GanttView with just its own tareas; nothing is
                // composed for closed groups.
                if (expanded) {
                    Column(modifier = Modifier.padding(top = 4.dp)) {
                        GanttView(
                            tareas = group.tareas,
                            onTareaClick = onTareaClick,
                        )
                    }
                }
            }
        }
    }
}

// Toggles a group's expanded state in the Gantt plan view.
private fun toggleGroupExpanded(onToggleExpand: (String) -> Unit, group: QuehacerGroup) {
    // Forwards only the group's id, which is the key the expanded set uses.
    onToggleExpand(group.id)
}

@Composable
private fun TareaCard(
    t: TareaDto,
    onTareaClick: (String) -> Unit,
    onStatusChanged: (String, String) -> Unit,
) {
    // Tapping anywhere on the card opens the tarea except on the status pill, which has its own
    // click handling.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable { onTareaClick(t.id) },
        shape = RoundedCornerShape(8.dp),
        color = Abior.bgPrimary,
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Row 1: Task name
            Text(
                t.alias, color = Abior.textPrimary,
                fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 2,
            )

            // Row 2 (optional): Date
            val fl = t.fechaLimite
            // The date row is omitted for null or blank deadlines; a value that does not parse is
            // shown as given by formatDateShort.
            if (!fl.isNullOrBlank()) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.CalendarMonth, null, Modifier.size(12.dp), tint = Abior.textMuted)
                    Spacer(Modifier.width(4.dp))
                    Text(formatDateShort(fl), color = Abior.textMuted, fontSize = 11.sp)
                }
            }

            // Row 3 (optional): Assignee
            val asignado = t.asignadoANombre
            // The assignee row is likewise omitted when the name is null or blank.
            if (!asignado.isNullOrBlank()) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Person, null, Modifier.size(12.dp), tint = Abior.textMuted)
                    Spacer(Modifier.width(4.dp))
                    Text(asignado, color = Abior.textMuted, fontSize = 11.sp, maxLines = 1)
                }
            }

            // Row 4: Status pill
            ClickableStatusPill(
                status = t.status,
                title = t.alias,
                onApply = { newStatus -> handleStatusChange(t, newStatus) },
                onStatusChanged = { newStatus -> tareaCardLambda125(onStatusChanged, t, newStatus) },
            )
        }
    }
}

/**
 * Pasa el nuevo estado [it] de la tarea [t] a [onStatusChanged].
 */
internal fun tareaCardLambda125(onStatusChanged: (String, String) -> Unit, t: TareaDto, it: String) {
    // Sends the tarea's id with the new status, which is the pair TareasManager's callbacks use to
    // replace the matching tarea.
    onStatusChanged(t.id, it)
}

@Composable
private fun QuehacerKanbanCard(
    quehacer: QuehacerDto,
    tareas: List<TareaDto>,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    onTareaClick: (String) -> Unit,
    onStatusApply: suspend (qId: String, newStatus: String) -> String?,
) {
    // The side strip takes its color from the status the quehacer was loaded with.
    val sc = statusColor(quehacer.status)
    val hasTareas  = tareas.isNotEmpty()

    // Keyed on the id and the incoming status, so a new status from the parent resets this local
    // copy. A null status starts as "sin_iniciar". The copy lets the ring button show the new
    // status as soon as the backend accepts it.
    var currentStatus       by remember(quehacer.id, quehacer.status) { mutableStateOf(quehacer.status ?: "sin_iniciar") }

    // Tapping expands the card only when it has tareas; a card with none ignores taps.
    Surface(
        modifier        = Modifier.fillMaxWidth().clickable(enabled = hasTareas, onClick = { onToggle() }),
        shape           = RoundedCornerShape(8.dp),
        color           = Abior.bgPrimary,
    ) {
        Box(Modifier.fillMaxWidth()) {
            // Indicador lateral de estado
            Box(
                Modifier
                    .align(Alignment.CenterStart)
                    .width(4.dp)
                    .fillMaxHeight()
                    .background(sc)
            )

            Column(Modifier.fillMaxWidth().padding(start = 4.dp)) {
                // ── Cabecera ────────────────────────────────────────────────
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 7.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            quehacer.alias,
                            fontSize   = 12.sp,
                            fontWeight = FontWeight.Bold,
                            color      = Abior.textPrimary,
                            maxLines   = 2,
                            overflow   = TextOverflow.Ellipsis,
                        )
                        Text(
                            quehacer.project?.name.orEmpty(),
                            fontSize = 9.sp,
                            color    = Abior.textMuted,
                            maxLines = 1,
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    // This pill reads quehacer.status, not currentStatus, so it changes only once
                    // the parent passes an updated quehacer.
                    StatusPill(status = quehacer.status, bold = true)
                }

                // The divider, the tarea count, the expand arrow and the status button exist only
                // when there are tareas; a quehacer with no tareas shows just its header.
                if (hasTareas) {
                    HorizontalDivider(color = Abior.borderSubtle, thickness = 1.dp)
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                        verticalAlignment     = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.weight(1f)) {
                            Icon(
                                if (isExpanded) Icons.Default.KeyboardArrowUp
                                else            Icons.Default.KeyboardArrowDown,
                                contentDescription = null,
                                tint               = Abior.textSecondary,
                                modifier           = Modifier.size(14.dp),
                            )
                            Spacer(Modifier.width(4.dp))
                            Text("${tareas.size} tareas", fontSize = 10.sp, color = Abior.textSecondary)
                        }
                        Spacer(Modifier.width(6.dp))
                        // externalOnApply sends the change through onStatusApply and updates
                        // currentStatus only when the result is null. The result, error text or
                        // null, is returned unchanged to NLayeredManager.
                        NLayeredManager(
                            status          = currentStatus,
                            modifier        = Modifier,
                            size            = 28.dp,      // diámetro completo (anillo incluido)
                            iconSize        = 14.dp,
                            externalOnApply = { newStatus ->
                                onStatusApply(quehacer.id, newStatus).also { backendError ->
                                    if (backendError == null) currentStatus = newStatus
                                }
                            },
                        )
                    }

                    // The list is animated in and out rather than removed, and its content is
                    // composed only while visible or animating.
                    AnimatedVisibility(
                        visible = isExpanded,
                        enter   = expandVertically() + fadeIn(),
                        exit    = shrinkVertically() + fadeOut(),
                    ) {
                        Column(Modifier.fillMaxWidth()) {
                            // Each tarea gets a roomier, non-compact row with a dash before its
                            // alias in place of the default name.
                            tareas.forEach { tarea ->
                                TareaMiniRowCompact(
                                    tarea         = tarea,
                                    modifier      = Modifier,
                                    onStatusChanged  = { /* valor local; el backend ya fue actualizado */ },
                                    onClick          = { onTareaClick(tarea.id) },
                                    showPositionBadge = false,
                                    compact          = false,
                                    extraName        = { Text("— ${tarea.alias}", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// Content of a quehacer's kanban card: status strip, header with status pill and
// task count, and the expandable list of its tareas.
@Composable
private fun QuehacerKanbanCardContent(
    sc: Color,
    quehacer: QuehacerDto,
    tareas: List<TareaDto>,
    currentStatus: MutableState<String?>,
    isExpanded: Boolean,
    hasTareas: Boolean,
    onStatusApply: suspend (QuehacerDto, String) -> String?,
    onTareaClick: (TareaDto) -> Unit
) {
    // Lays out a 3 dp color strip, a header with title, short description, status pill and count,
    // and the expanded tarea list below.
    Column(verticalArrangement = Arrangement.Top) {
        // ── Color indicator strip ──────────────────────────────────
        Box(
            Modifier
                .fillMaxWidth()
                .height(3.dp)
                .background(sc)
        )

        // ── Card header ────────────────────────────────────────────
        Row(
            Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left column: content
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Title
                Text(
                    quehacer.alias,
                    color = Abior.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    softWrap = false
                )

                // Description brief
                if (!quehacer.descBreve.isNullOrBlank()) {
                    // The short description is shown on one line only when present and not blank.
                    Text(
                        quehacer.descBreve,
                        color = Abior.textMuted,
                        fontSize = 11.sp,
                        maxLines = 1,
                        softWrap = false
                    )
                }

                // Status and task count
                val applyStatus = remember<suspend (String) -> String?>(onStatusApply, quehacer) {
                    { newStatus -> onStatusApply(quehacer, newStatus) }
                }
                // Keyed on the holder, so the lambda stays the same across recompositions and
                // writes the picked status straight into the shared state.
                val updateStatus = remember(currentStatus) {
                    { newStatus: String -> currentStatus.value = newStatus }
                }
                // Arguments are positional: the current status, a fixed title, then the apply and
                // report callbacks built above.
                ClickableStatusPill(
                    currentStatus.value,
                    "Cambiar status",
                    applyStatus,
                    updateStatus
                )
                // Picks singular or plural: 1 gives "1 tarea", while 0 or 2 give "0 tareas" or "2
                // tareas".
                Text(
                    "${tareas.size} tarea${if (tareas.size == 1) "" else "s"}",
                    color = Abior.textMuted,
                    fontSize = 10.sp
                )
            }

            // Right column: chevron indicator
            if (hasTareas) {
                // The chevron is shown only when the quehacer has tareas to expand.
                Icon(
                    if (isExpanded) Icons.Filled.KeyboardArrowDown else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = if (isExpanded) "Colapsar" else "Expandir",
                    modifier = Modifier.size(18.dp),
                    tint = Abior.accentPrimary
                )
            }
        }

        // ── Expanded tasks list ────────────────────────────────────
        if (isExpanded && hasTareas) {
            // A 1 dp separator drawn as a filled box between the header and the list.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Abior.borderDefault)
            )
            Column(
                Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // Each row reports the whole TareaDto to onTareaClick, not just its id.
                tareas.forEach { tarea ->
                    TareaMiniRow(tarea) { onTareaClick(tarea) }
                }
            }
        }
    }
}

// ─── Tarea Mini Row ──────────────────────────────────────────────────────

@Composable
private fun TareaMiniRow(t: TareaDto, onTareaClick: (String) -> Unit) {
    // A one-line row with status dot, alias and an optional short date; the whole row is the click
    // target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onTareaClick(t.id) }
            .padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Status dot
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(statusColor(t.status))
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = t.alias,
            modifier = Modifier.weight(1f),
            color = Abior.textPrimary,
            fontSize = 12.sp,
            maxLines = 1
        )
        // The date and its spacer appear only for a non-blank deadline.
        if (!t.fechaLimite.isNullOrBlank()) {
            Spacer(Modifier.width(6.dp))
            Text(
                text = formatDateShort(t.fechaLimite),
                color = Abior.textMuted,
                fontSize = 10.sp
            )
        }
    }
}

@Composable
private fun TareaRowSimple(
    tarea: TareaDto,
    onTareaClick: (String) -> Unit,
    onStatusChanged: (String, String) -> Unit,
) {
    // Clipping happens before background and clickable, so both the fill and the ripple follow the
    // rounded corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Abior.bgElevated)
            .clickable { onTareaClick(tarea.id) }
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
        ) {
            Text(
                tarea.alias,
                color = Abior.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
            // The meta line shows the date, then "· name" for the assignee, and each part is
            // skipped when null or blank.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (!tarea.fechaLimite.isNullOrBlank()) {
                    Text(
                        formatDateShort(tarea.fechaLimite),
                        color = Abior.textMuted,
                        fontSize = 11.sp,
                    )
                }
                if (!tarea.asignadoANombre.isNullOrBlank()) {
                    Text("· ${tarea.asignadoANombre}", color = Abior.textMuted, fontSize = 11.sp, maxLines = 1)
                }
            }
        }
        // onApply runs updateTareaRowStatus on the IO dispatcher. The ?: branch runs only when
        // toStatusPillError gives null, so onStatusChanged is called only after a successful save.
        ClickableStatusPill(
            status = tarea.status,
            title = tarea.alias,
            // Returns the error text, or null once the change was saved and reported
            onApply = { newStatus ->
                withContext(Dispatchers.IO) { updateTareaRowStatus(tarea, newStatus) }.toStatusPillError()
                    ?: run { onStatusChanged(tarea.id, newStatus); null }
            },
            onStatusChanged = { newStatus -> onStatusChanged(tarea.id, newStatus) },
        )
    }
}

/**
 * Parses an ISO date-time with an offset, converts it to the same instant in Mexico City and
 * formats it with Spanish month names. An instant just after midnight UTC therefore shows as the
 * previous day. Any parse failure, including a null or date-only value, returns the raw text, or
 * "" for null.
 */
private fun formatDateShort(raw: String?): String = try {
    java.time.OffsetDateTime.parse(raw).atZoneSameInstant(CDMX_ZONE)
        .format(java.time.format.DateTimeFormatter.ofPattern("d MMM yyyy", Locale("es")))
} catch (e: Exception) { raw ?: "" }

// ── view modes ────────────────────────────────────────────────────────

@Composable
fun TareasViewModeToggle(
    selected: TareasViewMode,
    onSelect: (TareasViewMode) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The pill-shaped track holds one chip per mode; the parent owns the selected value and
    // receives changes through onSelect.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(Abior.bgElevated)
            .padding(2.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The chip order is fixed as Kanban, Lista, Cronograma, whatever the current selection.
        ToggleChip(TareasViewMode.Kanban, Icons.Outlined.GridView, "Kanban", selected, onSelect)
        ToggleChip(TareasViewMode.Lista, Icons.Outlined.ViewList, "Lista", selected, onSelect)
        ToggleChip(TareasViewMode.Cronograma, Icons.Outlined.AccountTree, "Cronograma", selected, onSelect)
    }
}

@Composable
private fun ToggleChip(
    value: TareasViewMode,
    icon: ImageVector,
    label: String,
    selected: TareasViewMode,
    onSelect: (TareasViewMode) -> Unit,
) {
    // Only the chip equal to selected gets the accent background and inverted text; the others are
    // transparent with muted text.
    val isSel = value == selected
    val bg = if (isSel) Abior.accentPrimary else Color.Transparent
    val fg = if (isSel) Abior.bgPrimary else Abior.textMuted
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(bg)
            .clickable { onSelect(value) }
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = fg, modifier = Modifier.size(14.dp))
        Text(label, color = fg, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
            softWrap = false, maxLines = 1)
    }
}


/** Pastilla de solo lectura con el color y la etiqueta del status. */
@Composable
private fun StatusPill(status: String?, bold: Boolean = false) {
    // The label and text use the status color, and the background is that color at 15 % alpha, so
    // the pill matches the column headers.
    val sc = statusColor(status)
    Text(
        statusLabel(status),
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(sc.copy(alpha = 0.15f))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = sc,
        fontSize = 10.sp,
        fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
        maxLines = 1,
    )
}

/**
 * Botón circular con anillo del color del status; al tocarlo abre el selector de status y aplica
 * el elegido con [externalOnApply], que devuelve null si tuvo éxito o el texto del error.
 */
@Composable
private fun NLayeredManager(
    status: String,
    modifier: Modifier = Modifier,
    size: Dp = 28.dp,
    iconSize: Dp = 14.dp,
    externalOnApply: suspend (String) -> String?,
) {
    // showSheet controls the picker, and isApplying marks a request in flight; both live only
    // while this button is composed.
    var showSheet by remember { mutableStateOf(false) }
    var isApplying by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val sc = statusColor(status)
    // Taps are ignored while a change is being applied, so only one request per button is in
    // flight at a time.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .border(2.dp, sc, CircleShape)
            .background(sc.copy(alpha = 0.15f))
            .clickable(enabled = !isApplying) { showSheet = true },
        contentAlignment = Alignment.Center,
    ) {
        // The edit icon is replaced by a small spinner in the status color for as long as the
        // request runs.
        if (isApplying) {
            CircularProgressIndicator(modifier = Modifier.size(iconSize), strokeWidth = 1.5.dp, color = sc)
        } else {
            Icon(Icons.Outlined.Edit, contentDescription = "Cambiar status", modifier = Modifier.size(iconSize), tint = sc)
        }
    }
    // The sheet is titled with the current status label; dismissing it only hides it.
    if (showSheet) {
        StatusPickerSheet(
            currentStatus = status,
            title = statusLabel(status),
            onSelect = { newStatus ->
                showSheet = false
                isApplying = true
                scope.launch {
                    // Closes the sheet and marks the button busy before launching. A thrown
                    // exception becomes a connection error text, so every outcome is either null
                    // or a message.
                    val err = runCatching { externalOnApply(newStatus) }
                        .getOrElse { "Error de conexion: ${it.message ?: "desconocido"}" }
                    // The busy flag is cleared before the toast, so the button works again even
                    // when the change failed.
                    isApplying = false
                    if (err != null) Toast.makeText(context, err, Toast.LENGTH_LONG).show()
                }
            },
            onDismiss = { showSheet = false },
        )
    }
}

/** Fila compacta de tarea: posición opcional, punto de status, nombre y pastilla para cambiarlo. */
@Composable
private fun TareaMiniRowCompact(
    tarea: TareaDto,
    modifier: Modifier = Modifier,
    onStatusChanged: (String) -> Unit,
    onClick: () -> Unit,
    showPositionBadge: Boolean = false,
    compact: Boolean = true,
    extraName: @Composable () -> Unit = { Text(tarea.alias, maxLines = 1, overflow = TextOverflow.Ellipsis) },
) {
    // compact picks 3 dp or 6 dp of vertical padding and 11 sp or 12 sp text, so the same row fits
    // dense and roomy lists.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = if (compact) 3.dp else 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The position number is shown only when it is requested and the tarea has an orden;
        // otherwise the row starts at the status dot.
        if (showPositionBadge && tarea.orden != null) {
            Text("${tarea.orden}", color = Abior.textMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(6.dp))
        }
        Box(Modifier.size(8.dp).clip(CircleShape).background(statusColor(tarea.status)))
        Spacer(Modifier.width(8.dp))
        Box(Modifier.weight(1f)) {
            // Sets the default content color and font size, so the Text inside extraName picks
            // them up without being given a style.
            CompositionLocalProvider(
                LocalContentColor provides Abior.textPrimary,
                LocalTextStyle provides LocalTextStyle.current.copy(fontSize = if (compact) 11.sp else 12.sp),
            ) { extraName() }
        }
        // Status changes go through handleStatusChange with this tarea, and the result is reported
        // through onStatusChanged with only the new status.
        ClickableStatusPill(
            status = tarea.status,
            title = tarea.alias,
            onApply = { newStatus -> handleStatusChange(tarea, newStatus) },
            onStatusChanged = onStatusChanged,
        )
    }
}
