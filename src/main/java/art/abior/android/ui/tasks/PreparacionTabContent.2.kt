package art.abior.android.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.CapacidadGafeteDto
import art.abior.android.data.model.PreparacionDashboardDto
import art.abior.android.data.model.PreparacionTareaPendienteDto
import art.abior.android.ui.theme.Abior

@Composable
fun PreparacionTabContent(
    onTareaClick: (PreparacionTareaPendienteDto) -> Unit,
    onCapacidadSave: (Int) -> Unit
) {
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    var dashboard by remember { mutableStateOf<PreparacionDashboardDto?>(null) }
    // Kept as a MutableState object rather than a delegated var because it is passed into the list
    // builder, which reads and writes it outside this function.
    val capacidad = remember { mutableStateOf<CapacidadGafeteDto?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // Starts at 7, which must be one of the selector's option values or no chip appears selected.
    var dias by remember { mutableStateOf(7) }
    // Shared with the list so the apply button stays disabled while a proposal is being applied,
    // preventing a second concurrent apply.
    val aplicandoPropuesta = remember { mutableStateOf(false) }
    val localRefreshKey = remember { mutableStateOf(0) }
    val capacidadDialogOpen = remember { mutableStateOf(false) }

    val d = dashboard
    val error = errorMsg

    Column(modifier = Modifier.fillMaxSize()) {
        // === Selector de rango (chips) ===
        PeriodoSelector(
            selectedDias = dias,
            options = listOf(1 to "Hoy", 3 to "3 días", 7 to "7 días", 30 to "30 días", 90 to "90 días"),
            onSelect = { dias = it }
        )

        // === Body ===
        when {
            // The spinner only replaces the body on first load; with data already present, reloads
            // keep the list visible.
            isLoading && d == null -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accent)
                }
            }
            // Only shown while no dashboard has loaded; once a dashboard exists, a later error
            // leaves the previous data on screen.
            error != null && d == null -> {
                Box(Modifier.fillMaxSize().padding(20.dp), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(error, color = Abior.red, fontSize = 14.sp, textAlign = TextAlign.Center)
                        Spacer(Modifier.height(8.dp))
                        // Bumping the key asks for a reload; the value itself carries no meaning,
                        // only its change does.
                        TextButton(onClick = { localRefreshKey.value++ }) { Text("Reintentar", color = Abior.accent) }
                    }
                }
            }
            // Neither loading nor failed and still no data: the body stays blank rather than
            // showing a spinner or an error.
            d == null -> {}
            d.tareasPendientes.isEmpty() && !isLoading -> {
                Box(Modifier.fillMaxSize().padding(20.dp), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = Abior.green, modifier = Modifier.height(48.dp).wrapContentWidth())
                        Spacer(Modifier.height(8.dp))
                        // Uses the range the returned dashboard reports, not the chip selection,
                        // so the text matches the data actually shown.
                        Text("Todo preparado para los próximos ${d.diasAdelante} días",
                             color = Abior.textPrimary, fontSize = 15.sp, textAlign = TextAlign.Center)
                        Spacer(Modifier.height(4.dp))
                        Text("No hay tareas pendientes en el rango seleccionado.",
                             color = Abior.textSecondary, fontSize = 12.sp, textAlign = TextAlign.Center)
                    }
                }
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(
                        start = 12.dp, end = 12.dp, top = 8.dp, bottom = 24.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    preparacionItems(
                        d = d,
                        capacidad = capacidad,
                        capacidadDialogOpen = capacidadDialogOpen,
                        onTareaClick = onTareaClick,
                        scope = scope,
                        ctx = ctx,
                        aplicandoPropuesta = aplicandoPropuesta,
                        localRefreshKey = localRefreshKey
                    )
                }

                // Diálogo para editar la capacidad del gafete.
                if (capacidadDialogOpen.value) {
                    // Closes the dialog before handing the new value up, so the dialog does not
                    // stay open if the callback recomposes or navigates.
                    CapacidadEditDialog(
                        current = capacidad.value,
                        isAdmin = true,
                        onSave = { nuevo ->
                            capacidadDialogOpen.value = false
                            onCapacidadSave(nuevo)
                        },
                        onDismiss = { capacidadDialogOpen.value = false }
                    )
                }
            }
        }
    }
}

/** Selector de rango — fila de chips con el seleccionado resaltado. */
@Composable
private fun PeriodoSelector(
    selectedDias: Int,
    options: List<Pair<Int, String>>,
    onSelect: (Int) -> Unit
) {
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .background(Abior.card)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(end = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Matching is by the day count alone; two options with the same value would both show as
        // selected.
        items(options) { (value, label) ->
            val selected = value == selectedDias
            FilterChip(
                selected = selected,
                onClick = { onSelect(value) },
                label = { Text(label) },
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = Abior.chipUnsel,
                    selectedContainerColor = Abior.accent,
                    labelColor = if (selected) Color.White else Abior.textPrimary
                )
            )
        }
        // Trailing spacer after the chips gives the last chip extra room on top of the end content
        // padding when scrolled fully right.
        item { Spacer(Modifier.width(4.dp)) }
    }
}

/**
 * Builds the list in fixed order: metrics, warnings, capacity, pending header, tasks, apply
 * button.
 */
private fun LazyListScope.preparacionItems(
    d: PreparacionDashboardDto,
    capacidad: MutableState<CapacidadGafeteDto?>,
    capacidadDialogOpen: MutableState<Boolean>,
    onTareaClick: (PreparacionTareaPendienteDto) -> Unit,
    scope: kotlinx.coroutines.CoroutineScope,
    ctx: android.content.Context,
    aplicandoPropuesta: MutableState<Boolean>,
    localRefreshKey: MutableState<Int>
) {
    // 1) Header de métricas.
    item { HeaderMetricas(d) }

    // 2) Advertencias.
    item { AdvertenciasCard(d.advertencias) }

    // 3) Capacidad del gafete (configurable).
    item {
        // Editing only opens the dialog; the value is saved through the callback passed to the
        // tab.
        CapacidadCard(
            capacidad = capacidad.value,
            onEditarClick = { capacidadDialogOpen.value = true }
        )
    }

    // Header de bloque "Tareas pendientes".
    item {
        Text(
            "Tareas pendientes (${d.tareasPendientes.size})",
            color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 4.dp)
        )
    }

    // 5) Lista de tareas (stable keys → recomposición eficiente).
    items(d.tareasPendientes, key = { it.id }) { t ->
        TareaPendienteItem(t, onClick = { onTareaClick(t) })
    }

    // 6) Botón "Aplicar propuesta"; solo activo si alguna tarea tiene slots.
    item {
        // Evaluated on every recomposition of this item, so it follows the current dashboard
        // without extra state.
        val tieneSlots = d.tareasPendientes.any { it.slots.isNotEmpty() }
        // Stays disabled while an apply is running or when no task has a proposed slot.
        AplicarPropuestaCard(
            dashboard = d,
            enabled = !aplicandoPropuesta.value && tieneSlots,
            onAplicar = {
                aplicarPropuesta(scope, d, ctx, aplicandoPropuesta, localRefreshKey)
            }
        )
    }
}
