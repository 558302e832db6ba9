/*
 * Composable screen that loads a preparation dashboard, the user's gafetes and the capacity
 * records per gafete, then shows them as a horizontally scrollable table grouped by gafete. One
 * LaunchedEffect keyed on refreshKey, localRefresh and dias runs all three requests on
 * Dispatchers.IO and writes the results into remembered state. A change to any of those keys
 * cancels the running load and starts a new one. localRefresh is the shared trigger: the realtime
 * collector, the refresh icon and every row callback increment it. The spinner or error message
 * takes over the screen only while no dashboard has loaded yet; after that, the last loaded data
 * stays visible.
 */
package art.abior.android.ui.tasks.preparacion

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.model.CapacidadGafeteDto
import art.abior.android.data.model.GafeteDto
import art.abior.android.data.model.PreparacionDashboardDto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.flow.collectLatest

/**
 * Each pair holds a day count and its chip label. The count is written into dias when tapped and
 * compared with it to highlight the chip.
 */
private val PERIODOS = listOf(7 to "7d", 14 to "14d", 30 to "30d", 60 to "60d")

/**
 * Vista "Preparación": tabla de tareas pendientes agrupadas por gafete.
 * Recarga al recibir cambios de preparación en tiempo real, al cambiar el período,
 * al cambiar refreshKey o tras cualquier cambio local.
 *
 * Navegación/UX:
 * - Selector 7d/14d/30d/60d filtra ventana.
 */
@Composable
fun PreparacionScreenV2(
    refreshKey: Int = 0,
    onTareaClick: (String) -> Unit = {},
) {
    // Keeps its last successful value across reloads, so the table stays visible while a reload
    // runs or after one fails.
    val datos = remember { mutableStateOf<PreparacionDashboardDto?>(null) }
    val gafetes = remember { mutableStateOf<List<GafeteDto>>(emptyList()) }
    val capacidadesByGafete = remember { mutableStateOf<Map<String, CapacidadGafeteDto>>(emptyMap()) }
    // The day window sent to the dashboard request. It starts at 14, which matches a PERIODOS
    // entry, so one chip is highlighted from the first frame.
    val dias = remember { mutableStateOf(14) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // Used only as an effect key, so its numeric value does not matter; only a change does.
    val localRefresh = remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()

    // Escuchar cambios de preparación en tiempo real — incrementa el trigger y recarga
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // Keyed on Unit, so this collector lives as long as the screen is composed and reloads do
        // not restart it.
        art.abior.android.data.realtime.AppRealtimeEvents.preparacionChanged.collectLatest {
            localRefresh.value++
        }
    }

    // Changing any key cancels the running block and restarts it. For example, tapping 30d while
    // the 14d load is in flight discards the 14d results.
    androidx.compose.runtime.LaunchedEffect(refreshKey, localRefresh.value, dias.value) {
        loading.value = true
        error.value = null
        try {
            val api = art.abior.android.data.api.ApiClient.api
            val nocache = "no-cache"
            // The three calls run one after another inside a single IO switch. If any of them
            // throws, every assignment below is skipped and none of the three states changes.
            val (respDash, respGafetes, respCaps) = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                Triple(
                    api.getPreparacionDashboard(dias = dias.value, cacheControl = nocache),
                    api.getMisGafetesHumanos(nocache),
                    api.getCapacidadesGafete(cacheControl = nocache),
                )
            }
            // Each response is applied on its own. A failed gafetes or capacities response keeps
            // the old value and sets no error; only a failed dashboard response produces one.
            if (respDash.isSuccessful) datos.value = respDash.body()
            if (respGafetes.isSuccessful) {
                // Solo gafetes activos sin agente asociado
                gafetes.value = respGafetes.body()?.results.orEmpty().filter { it.agente.isNullOrBlank() && it.activo }
            }
            if (respCaps.isSuccessful) {
                // Entries without a gafete are dropped before keying. If two entries share a
                // gafete, associateBy keeps the later one.
                val caps = respCaps.body()?.results.orEmpty().filter { it.gafete != null }.associateBy { it.gafete!! }
                capacidadesByGafete.value = caps
            }
            // The message carries the HTTP status, for example "Dashboard 500".
            if (!respDash.isSuccessful && error.value == null) error.value = "Dashboard ${respDash.code()}"
        } catch (ex: kotlinx.coroutines.CancellationException) {
            // Rethrown so the coroutine can finish cancelling; otherwise the generic catch below
            // would record the cancellation as an error.
            throw ex
        } catch (ex: Exception) {
            error.value = ex.message ?: "Error desconocido"
        }
        // Also runs after the catch, so the spinner never stays on after a failure. On
        // cancellation by a newer key the exception is rethrown and the newer load owns state.
        loading.value = false
    }

    // One callback shared by the refresh icon and every row's save or create action. Incrementing
    // the counter restarts the load effect.
    val refresh: () -> Unit = { localRefresh.value++ }

    Column(modifier = Modifier.fillMaxSize()) {
        // Selector de días + icono refresh
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            for ((n, label) in PERIODOS) {
                val seleccionado = n == dias.value
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(if (seleccionado) Abior.accentPrimary else Abior.bgElevated)
                        .clickable { dias.value = n }
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                ) {
                    Text(
                        label,
                        color = if (seleccionado) Abior.bgPrimary else Abior.textPrimary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            Spacer(Modifier.weight(1f))
            IconButton(onClick = refresh) { Text("↻", fontSize = 16.sp) }
        }

        // Applies only to the first load. Later reloads with data already present keep the table
        // on screen and show no indicator.
        if (loading.value && datos.value == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
            return@Column
        }
        // The error fills the screen only when no dashboard exists. If a reload fails after an
        // earlier success, error is set but not displayed.
        if (error.value != null && datos.value == null) {
            Box(
                modifier = Modifier.fillMaxSize().padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(error.value!!, color = Abior.accentPrimary, fontSize = 13.sp)
            }
            return@Column
        }

        // Reached when the load finished without error but the dashboard body was null; only the
        // chip row is shown.
        val dashboard = datos.value ?: return@Column

        // Header de métricas compacto.
        Box(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
            HeaderMetricasCompacto(d = dashboard)
        }

        // Índices helpers
        val tareasPorGafete = dashboard.tareasPendientes.groupBy { it.asignadoA }
        val cargaPorGafete = dashboard.porGafete.associateBy { it.gafeteId }

        // ordenamos: personal primero, luego el resto
        val gafetesOrdenados = gafetes.value.sortedWith(compareBy({ !it.isPersonal }))

        // Tabla completa (horizontal scroll).
        val scrollState = androidx.compose.foundation.rememberScrollState()
        Box(
            modifier = Modifier
                .fillMaxSize()
                .horizontalScroll(scrollState),
        ) {
            // The fixed width gives the horizontally scrolling parent a definite content width to
            // scroll across.
            androidx.compose.foundation.lazy.LazyColumn(
                modifier = Modifier.width(TABLE_WIDTH).fillMaxHeight(),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(vertical = 4.dp),
            ) {
                // Each gafete emits a header, a capacity row, a column header, its task rows and a
                // new-task row. A gafete with no tasks still gets every row except task rows. Keys
                // include the gafete id so they stay unique across groups.
                for (gafete in gafetesOrdenados) {
                    val tareasDelG = tareasPorGafete[gafete.id] ?: emptyList()
                    item(key = "h-${gafete.id}") {
                        GrupoHeaderGafete(
                            gafete = gafete,
                            tareaCount = tareasDelG.size,
                            carga = cargaPorGafete[gafete.id],
                            capacidadActual = capacidadesByGafete.value[gafete.id],
                            onCapacidadSaved = refresh,
                        )
                    }
                    item(key = "cap-${gafete.id}") {
                        CapacidadFilaInline(
                            gafeteId = gafete.id,
                            capacidad = capacidadesByGafete.value[gafete.id],
                            onChanged = refresh,
                        )
                    }
                    item(key = "cols-${gafete.id}") { TablaColumnasHeader() }
                    // The key combines the gafete id and the task id, so a row keeps its state
                    // while the list reloads.
                    items(tareasDelG, key = { "g-${gafete.id}-${it.id}" }) { t ->
                        TareaEditableRow(
                            tarea = t,
                            onClick = { onTareaClick(t.id) },
                            onSaved = refresh,
                        )
                    }
                    item(key = "nueva-${gafete.id}") {
                        // The new row is prefilled with this gafete and its emprendimiento.
                        // Creating a task triggers a full reload.
                        NuevaTareaRow(
                            asignadoA = gafete.id,
                            emprendimientoSugerido = gafete.emprendimiento,
                            onCreated = refresh,
                        )
                    }
                }
            }
        }
    }
}
