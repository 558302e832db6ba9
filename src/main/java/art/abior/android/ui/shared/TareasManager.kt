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
import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.model.TareaDto
import art.abior.android.ui.tasks.toStatusPillError
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Modo de presentacion de las tareas: Kanban, Lista o Cronograma.
 */
enum class TareasViewMode { Kanban, Lista, Cronograma }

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
    // Exactly one source must be given: both null or both set throws IllegalArgumentException on
    // every recomposition, before any state is created.
    require((quehacerId == null) != (planId == null)) {
        "TareasManager requiere exactamente uno de quehacerId o planId"
    }

    var tareas by remember { mutableStateOf<List<TareaDto>>(emptyList()) }
    var quehaceres by remember { mutableStateOf<List<QuehacerDto>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var usedFallback by remember { mutableStateOf(false) }

    // Collapse persistente via rememberSaveable.
    var collapsed by rememberSaveable(stateSaver = listSaver<Set<String>, String>(save = { it.toList() }, restore = { it.toSet() })) { mutableStateOf(setOf()) }
    val toggleCollapse: (String) -> Unit = { id ->
        collapsed = if (collapsed.contains(id)) collapsed - id else collapsed + id
    }

    // Crono: quehaceres expandidos para mostrar las tareas hijas debajo de cada quehacer.
    var expandedCronograma by rememberSaveable(stateSaver = listSaver<Set<String>, String>(save = { it.toList() }, restore = { it.toSet() })) { mutableStateOf(setOf()) }
    val toggleExpandCronograma: (String) -> Unit = { id ->
        expandedCronograma = if (expandedCronograma.contains(id)) expandedCronograma - id
        else expandedCronograma + id
    }
    var expandedKanban by rememberSaveable(stateSaver = listSaver<Set<String>, String>(save = { it.toList() }, restore = { it.toSet() })) { mutableStateOf(setOf()) }
    val toggleExpandKanban: (String) -> Unit = { id ->
        expandedKanban = if (expandedKanban.contains(id)) expandedKanban - id
        else expandedKanban + id
    }

    // Reruns the load whenever either id changes or refreshTrigger is bumped; a caller forces a
    // reload by passing a new refreshTrigger value.
    LaunchedEffect(quehacerId, planId, refreshTrigger) {
        // Reset the flags first so a reload shows the spinner and drops the error and fallback
        // marks from the previous run.
        isLoading = true
        loadError = null
        usedFallback = false
        // Both branches pass this cache-control value so each load asks for fresh data rather than
        // a cached response.
        val cc = "no-cache"
        try {
            if (planId != null) {
                // coroutineScope makes this branch wait for any child work started inside
                // loadPlanTareas, so isLoading is only cleared once the plan load has finished.
                coroutineScope {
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
                val resp = withContext(Dispatchers.IO) {
                    RetrofitClient.tareas.getTareasByQuehacer(quehacerId!!, cc)
                }
                if (resp.isSuccessful) {
                    tareas = resp.body()?.results ?: emptyList()
                } else {
                    // The error body is cut to 500 characters to keep the log line bounded.
                    val body = resp.errorBody()?.string()?.take(500)
                    Log.e("TareasManager", "getTareasByQuehacer(quehacerId=$quehacerId) HTTP ${resp.code()} body=$body")
                    loadError = "Error HTTP ${resp.code()} cargando tareas del quehacer."
                }
                // Quehacer mode has no grouping, so stale quehaceres from an earlier plan load are
                // cleared here.
                quehaceres = emptyList()
            }
        } catch (e: Exception) {
            // Any exception, including an HTTP client failure, ends here; tareas keep whatever
            // value they had, so a failed reload can still show the previous list under the error
            // pill.
            Log.e("TareasManager", "Failed to load tareas/quehaceres for planId=$planId quehacerId=$quehacerId: ${e.message}", e)
            loadError = "Excepcion al cargar: ${e::class.simpleName}: ${e.message?.take(200)}"
        }
        Log.i("TareasManager", "planId=$planId quehacerId=$quehacerId tareas=${tareas.size} quehaceres=${quehaceres.size} fallback=$usedFallback loadError=$loadError")
        // Runs after both success and caught failure, so the spinner never stays up after a
        // completed load.
        isLoading = false
        // Reports the count even on error, which may be the previous list's size or 0.
        onCountChange(tareas.size)
    }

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
        // Returning early skips the error pill and the views while loading.
        return
    }

    // Show inline error pill when load fails.
    loadError?.let { errMsg ->
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            shape = RoundedCornerShape(8.dp),
            color = Color(0x33F44336),
        ) {
            Text(
                errMsg,
                fontSize = 12.sp,
                color = Color(0xFFB71C1C),
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            )
        }
    }

    // The empty message also shows below the error pill when a load fails with no tareas.
    if (tareas.isEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 32.dp),
            contentAlignment = Alignment.Center,
        ) {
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
        when (viewMode) {
            TareasViewMode.Cronograma ->
                GanttPlanView(tareas, quehaceres, expandedCronograma, toggleExpandCronograma, onTareaClick)
            TareasViewMode.Lista ->
                ListaPlanView(tareas, quehaceres, collapsed, toggleCollapse, onTareaClick,
                    { id, st -> tareas = tareas.map { if (it.id == id) it.copy(status = st) else it } })
            TareasViewMode.Kanban ->
                KanbanPlanView(quehaceres, tareas, expandedKanban, toggleExpandKanban, onTareaClick) { id, newStatus ->
                    val resp = withContext(Dispatchers.IO) {
                        RetrofitClient.plan.updateQuehacerStatus(
                            id = id,
                            body = QuehaceStatusPatch(status = newStatus),
                        )
                    }
                    // A null result means success; only then is the quehacer status updated
                    // locally, so a failed PATCH leaves the card where it was.
                    val err = resp.toStatusPillError()
                    if (err == null) {
                        quehaceres = quehaceres.map { if (it.id == id) it.copy(status = newStatus) else it }
                    }
                    // The error text is returned to KanbanPlanView so it can show it as a status
                    // pill.
                    err
                }
        }
    } else {
        when (viewMode) {
            TareasViewMode.Cronograma -> GanttView(tareas, onTareaClick)
            TareasViewMode.Lista -> ListaView(tareas, onTareaClick) { id, st ->
                tareas = tareas.map { if (it.id == id) it.copy(status = st) else it }
            }
            // Quehacer-mode Kanban only updates local state; no request is made from this
            // callback.
            TareasViewMode.Kanban -> KanbanView(tareas, onTareaClick) { id, newStatus ->
                tareas = tareas.map { t ->
                    if (t.id == id) t.copy(status = newStatus) else t
                }
            }
        }
    }
}
