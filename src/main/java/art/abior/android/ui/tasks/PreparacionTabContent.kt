/*
 * Builds a Compose tab that loads a badge capacity and a preparation dashboard from the API and
 * renders them as a scrolling list of cards. PreparacionTabContent owns all the state and a load
 * effect that first fetches the capacity, then the dashboard for the chosen number of days. The
 * effect reruns whenever the caller's refreshKey changes, a realtime preparation event arrives,
 * the refresh button is tapped, a period chip is chosen, or the capacity dialog saves. The tab
 * hands its MutableState holders to preparacionItems, so list items can open the dialog, disable
 * the apply button and bump the refresh counter. The remaining helpers pick colours and text from
 * the DTO fields, and fmt formats hours.
 */
package art.abior.android.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CapacidadGafeteDto
import art.abior.android.data.model.PreparacionDashboardDto
import art.abior.android.data.realtime.AppRealtimeEvents
import art.abior.android.ui.theme.Abior
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import art.abior.android.data.model.PreparacionTareaPendienteDto
import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Surface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button

/**
 * Each pair is a day count sent as the `dias` query value and the chip label. The tab's default of
 * 14 matches the second pair, so that chip starts out selected.
 */
private val PERIODOS = listOf(7 to "7d", 14 to "14d", 30 to "30d", 60 to "60d")

/**
 * The tab's root composable. Changes to refreshKey from the caller force a reload. onTareaClick
 * receives the clicked task's `id`, passed through from preparacionItems.
 */
@Composable
fun PreparacionTabContent(
    refreshKey: Int = 0,
    onTareaClick: (titulo: String) -> Unit = { },
) {
    val context = LocalContext.current
    // This scope is tied to this composition. The apply-proposal work is launched in it, so that
    // work is cancelled if the tab leaves composition.
    val scope = rememberCoroutineScope()

    // Stays null until the first successful dashboard response. A later failed load does not clear
    // it, but the error branch below is drawn instead of it.
    var dashboard by remember { mutableStateOf<PreparacionDashboardDto?>(null) }
    // The capacity is kept as a holder object so it can be handed to preparacionItems. The
    // `capacidad` delegate on the next line reads and writes the same state.
    val capacidadState = remember { mutableStateOf<CapacidadGafeteDto?>(null) }
    var capacidad by capacidadState
    // Starts true so the spinner shows before the first run of the load effect finishes.
    var isLoading by remember { mutableStateOf(true) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // The selected period in days. It is a key of the load effect, so changing it refetches the
    // dashboard for that range.
    var dias by remember { mutableStateOf(14) }
    // A local reload counter. Only changes of its value matter: any increment restarts the load
    // effect. The holder is also passed down so the apply-proposal action can bump it.
    val localRefreshKeyState = remember { mutableStateOf(0) }
    var localRefreshKey by localRefreshKeyState
    // Set to true by the capacity card's edit button through the holder. The dialog at the end of
    // this function is shown while it is true.
    val capacidadDialogOpenState = remember { mutableStateOf(false) }
    var capacidadDialogOpen by capacidadDialogOpenState
    // Read by preparacionItems to disable the apply button while it is true. The holder is passed
    // to AplicarPropuestaAction.
    val aplicandoPropuestaState = remember { mutableStateOf(false) }

    // Cuando el backend notifica cambios de preparación recargamos el
    // dashboard local.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so this collector runs once for the composition's lifetime.
        // Each emission only increments the counter, which restarts the load effect below.
        AppRealtimeEvents.preparacionChanged.collectLatest {
            localRefreshKey += 1
        }
    }

    // Any change to these three keys cancels a load in flight and starts a new one. For example,
    // tapping 30d while the 14d request runs cancels that request and fetches 30 days instead.
    LaunchedEffect(refreshKey, localRefreshKey, dias) {
        // The old error is cleared at the start of each load, so a successful retry hides the
        // error message again.
        isLoading = true
        errorMsg = null
        try {
            val api = ApiClient.api
            // Both network calls run on the IO dispatcher. State is assigned after withContext
            // returns, back on the composition's dispatcher.
            val capResponse = withContext(Dispatchers.IO) {
                api.getCapacidadesGafete()
            }
            // The capacity call does not block the dashboard. A failed response leaves the
            // previous capacity in place. A successful one with a null body or empty results sets
            // it to null.
            if (capResponse.isSuccessful) {
                capacidad = capResponse.body()?.results?.firstOrNull()
            }

            // Fetched only after the capacity call, using the `dias` value captured when this run
            // of the effect started.
            val response = withContext(Dispatchers.IO) { api.getPreparacionDashboard(dias = dias) }
            if (response.isSuccessful) {
                dashboard = response.body()
            } else {
                // Shows the HTTP code plus at most the first 200 characters of the error body, for
                // example "Error 500: <body text>". With no error body the message ends after
                // "Error 500: ".
                errorMsg = "Error ${response.code()}: ${response.errorBody()?.string()?.take(200).orEmpty()}"
            }
        } catch (ce: CancellationException) {
            // Cancelación de la coroutine: no es un error real, se propaga
            // para que LaunchedEffect cancele limpiamente.
            throw ce
        } catch (e: Exception) {
            // Network and parsing failures land here. An exception without a message falls back to
            // the generic text.
            errorMsg = e.message ?: "Error desconocido"
        }
        // Reached after a success or a handled exception. A cancelled run skips it, but the run
        // that replaces it starts by setting the flag to true again.
        isLoading = false
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start,
    ) {
        // Period chips
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Draws one chip per PERIODOS entry. Tapping a chip only assigns `dias`, and the load
            // effect does the refetch.
            for ((d, label) in PERIODOS) {
                val selected = d == dias
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(if (selected) Abior.accentPrimary else Abior.bgElevated)
                        .clickable { dias = d }
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                ) {
                    Text(
                        text = label,
                        color = if (selected) Abior.bgPrimary else Abior.textPrimary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            // The weighted spacer takes the free width, pushing the refresh button to the row's
            // end.
            Spacer(Modifier.weight(1f))
            // Bumps only the local counter. The effect sees a new key value and reloads both
            // capacity and dashboard.
            IconButton(onClick = { localRefreshKey += 1 }) {
                androidx.compose.material3.Icon(
                    imageVector = Icons.Filled.Refresh,
                    contentDescription = "Refrescar",
                    tint = Abior.accentPrimary,
                )
            }
        }

        when {
            // Branch order matters: while loading, the spinner replaces any earlier dashboard, and
            // an error hides the dashboard. With no error and a null dashboard, nothing is drawn
            // below the chips.
            isLoading -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
            errorMsg != null -> Box(
                modifier = Modifier.fillMaxSize().padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Non-null here because this branch is chosen only when errorMsg is not null.
                Text(errorMsg!!, color = Abior.accentPrimary, fontSize = 13.sp)
            }
            else -> dashboard?.let { dto ->
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp, 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Passes state holders rather than values, so items can write back into this
                    // tab's state. Task ids must be unique, because preparacionItems uses them as
                    // LazyColumn keys.
                    preparacionItems(
                        d = dto,
                        capacidad = capacidadState,
                        capacidadDialogOpen = capacidadDialogOpenState,
                        onTareaClick = { onTareaClick(it.id) },
                        scope = scope,
                        ctx = context,
                        aplicandoPropuesta = aplicandoPropuestaState,
                        localRefreshKey = localRefreshKeyState,
                    )
                }
            }
        }
    }

    // Drawn outside the Column, as a dialog over the tab. Saving closes it and bumps the counter,
    // so the edited capacity and the dashboard that depends on it are both reloaded.
    if (capacidadDialogOpen) {
        CapacidadEditorDialog(
            inicial = capacidad,
            onDismiss = { capacidadDialogOpen = false },
            onGuardado = {
                capacidadDialogOpen = false
                localRefreshKey += 1
            },
        )
    }
}

/** Selector de rango — fila de chips con el seleccionado resaltado. */
@Composable
private fun PeriodoSelector(
    selectedDias: Int,
    options: List<Pair<Int, String>>,
    onSelect: (Int) -> Unit
) {
    // A horizontally scrolling row of FilterChips. selectedDias decides which chip is marked
    // selected and gets the white label.
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .background(Abior.bgSurface)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(end = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each option is destructured into the value sent to onSelect and its label.
        items(options) { (value, label) ->
            val selected = value == selectedDias
            FilterChip(
                selected = selected,
                onClick = { onSelect(value) },
                label = { Text(label) },
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = Abior.bgElevated,
                    selectedContainerColor = Abior.accentPrimary,
                    labelColor = if (selected) Color.White else Abior.textPrimary
                )
            )
        }
        // Adds 4dp after the last chip, on top of the 12dp end content padding, so the last chip
        // is not flush with the edge.
        item { Spacer(Modifier.width(4.dp)) }
    }
}

/**
 * Adds list items in a fixed order: metrics header, warnings, capacity card, task count, one row
 * per task, then the apply card. The state holders are the tab's own, so writes here change what
 * the tab draws.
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
        // Editing only opens the dialog; the tab's CapacidadEditorDialog saves the value.
        CapacidadCardContent(
            capacidad = capacidad.value,
            onEditarClick = { capacidadDialogOpen.value = true }
        )
    }

    // Header de bloque "Tareas pendientes".
    item {
        // The count is the size of the list rendered just below, so the header and the rows stay
        // in agreement.
        Text(
            "Tareas pendientes (${d.tareasPendientes.size})",
            color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 4.dp)
        )
    }

    // 5) Lista de tareas (stable keys → recomposición eficiente).
    items(d.tareasPendientes, key = { it.id }) { t ->
        TareaPendienteRow(t, onClick = { onTareaClick(t) })
    }

    // 6) Botón "Aplicar propuesta"; solo activo si alguna tarea tiene slots.
    item {
        // When this is false, the total slot count is zero too, so AplicarPropuestaCard draws
        // nothing. A visible button is therefore disabled only while a proposal is being applied.
        val tieneSlots = d.tareasPendientes.any { it.slots.isNotEmpty() }
        // The callback only starts the coroutine, so onAplicar returns right away and the button
        // does not wait for the apply work.
        AplicarPropuestaCard(
            dashboard = d,
            enabled = !aplicandoPropuesta.value && tieneSlots,
            onAplicar = {
                PreparacionTabContentLambda52Lambda51Lambda50Lambda49Lambda48Lambda47(scope, d, ctx, aplicandoPropuesta, localRefreshKey)
            }
        )
    }
}

/**
 * Launches AplicarPropuestaAction on the given scope, so this returns before that work runs.
 * The scope's lifetime decides whether the work finishes.
 */
private fun PreparacionTabContentLambda52Lambda51Lambda50Lambda49Lambda48Lambda47(
    scope: CoroutineScope,
    d: PreparacionDashboardDto,
    ctx: Context,
    aplicandoPropuesta: MutableState<Boolean>,
    localRefreshKey: MutableState<Int>,
) {
    // Builds AplicarPropuestaAction from the captured dashboard, context and holders, then invokes
    // the result inside the coroutine.
    scope.launch {
        AplicarPropuestaAction(d, ctx, aplicandoPropuesta, localRefreshKey)()
    }
}

// State accessors used by the lambdas below: read or assign the holder's value.
private fun PreparacionTabContentLambda18(s: MutableState<Int>): Int = s.value
/**
 * Writing a new value makes composables that read this holder recompose, and it restarts any
 * LaunchedEffect keyed on it.
 */
private fun PreparacionTabContentLambda19(s: MutableState<Int>, v: Int) { s.value = v }
private fun PreparacionTabContentLambda22(s: MutableState<Boolean>, v: Boolean) { s.value = v }

/**
 * Closes the capacity dialog by clearing the shared flag. This is the same effect as the tab's
 * onDismiss callback.
 */
private fun PreparacionTabContentLambda54Lambda53(capacidadDialogOpen: MutableState<Boolean>) {
    PreparacionTabContentLambda22(capacidadDialogOpen, false)
}

/**
 * Closes the dialog first, then increments the counter with a read-then-write. For example, a key
 * of 3 becomes 4, which restarts the tab's load effect.
 */
private fun PreparacionTabContentLambda56Lambda55(
    capacidadDialogOpen: MutableState<Boolean>,
    localRefreshKey: MutableState<Int>,
) {
    PreparacionTabContentLambda22(capacidadDialogOpen, false)
    PreparacionTabContentLambda19(localRefreshKey, PreparacionTabContentLambda18(localRefreshKey) + 1)
}

// =====================================================================
// Header con información textual (la "lectura" del estado actual).
// =====================================================================
@Composable
private fun HeaderMetricas(d: PreparacionDashboardDto) {
    // "deficit" and "sin_capacidad" share the red. Any other value, including unknown ones, falls
    // back to green.
    val alertaColor: Color = when (d.alertaGlobal) {
        "deficit" -> Color(0xFFE53935)
        "apretado" -> Color(0xFFFF9800)
        "sin_capacidad" -> Color(0xFFE53935)
        else -> Color(0xFF4CAF50)
    }
    // The border is the alert colour at 30% alpha, so the card's outline reflects the global alert
    // state.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
        border = BorderStroke(1.dp, alertaColor.copy(alpha = 0.3f)),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = titleParaHeader(d),
                color = Abior.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = subtituloParaHeader(d),
                color = Abior.textMuted,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(10.dp))
            // Pares clave-valor en una fila scrollable.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // All values go through fmt. For example, 40.0 shows as "40h" and 12.5 shows as
                // "12.5h".
                MetricaChip("Capacidad", "${fmt(d.capacidadDisponibleH)}h")
                MetricaChip("Demanda", "${fmt(d.demandaTotalH)}h")
                MetricaChip("Eventos", "${fmt(d.eventosHPeriodo)}h")
                // The deficit chip appears only for a positive deficit. Zero or negative values
                // hide it.
                if (d.deficitH > 0) {
                    MetricaChip("Déficit", "${fmt(d.deficitH)}h", Color(0xFFE53935))
                }
            }
        }
    }
}

/**
 * Maps the same alertaGlobal values as the header colour. For example, any other value with
 * horasPorDiaNecesarias 2.5 reads "2.5 h/día deberían bastar".
 */
private fun titleParaHeader(d: PreparacionDashboardDto): String = when (d.alertaGlobal) {
    "deficit" -> "Necesitas ${fmt(d.horasPorDiaNecesarias)} h/día para entregar a tiempo"
    "apretado" -> "Agenda apretada: ${fmt(d.horasPorDiaNecesarias)} h/día"
    "sin_capacidad" -> "Sin capacidad configurada"
    else -> "${fmt(d.horasPorDiaNecesarias)} h/día deberían bastar"
}

/**
 * For example, deficitH 3.0 gives "Tienes déficit de 3h del <desde> al <hasta>.". A zero or
 * negative deficit shows only the range.
 */
private fun subtituloParaHeader(d: PreparacionDashboardDto): String {
    val deficitH = d.deficitH
    return if (deficitH > 0) {
        "Tienes déficit de ${fmt(deficitH)}h del ${d.rango.desde} al ${d.rango.hasta}."
    } else {
        "Periodo ${d.rango.desde} → ${d.rango.hasta}."
    }
}

// region Componentes auxiliares

/** Conteos de la rejilla de métricas tal como llegan del backend. */
private data class MetricaIconoDto(
    val urgentes: Int,
    val misAsignados: Int,
    val libres: Int,
    val paraEnsamblar: Int,
    val faltanCaps: Int,
    val paraAlmacen: Int,
    val certificaciones: Int,
    val asuntosV2: Int,
    val garantiaAlmacen: Int,
    val equipoDigital: Int,
    val ensambladasHoy: Int,
)

/** Datos del kit con los que se arma la rejilla cuando no hay métricas del backend. */
private data class PreCheckKitInfo(val capacidadPixmondo: Int, val faltantes: Int)

// Tonos del tema con los nombres que usan los componentes de esta región.
private val AbiorElevated: Color @Composable get() = Abior.bgElevated
private val AbiorTextPrimary: Color @Composable get() = Abior.textPrimary
private val AbiorTextMuted: Color @Composable get() = Abior.textMuted
private val AbiorAccent: Color @Composable get() = Abior.accentPrimary
private val AbiorDanger: Color @Composable get() = Abior.accentDanger
private val AbiorSuccess: Color @Composable get() = Abior.accentSuccess
/**
 * These two are fixed values, unlike the getters above that read the Abior theme on each
 * composition.
 */
private val AbiorInfo = Color(0xFF7CB8FF)
private val AbiorWarning = Color(0xFFF59E0B)

/**
 * Picks one of the three MrRTagColors palettes in CompactAlertPill.
 */
private enum class AlertTone { GOOD, WARN, BAD }

/** Fondo, borde y texto de una pastilla de alerta. */
private class TagColors(val bg: Color, val border: Color, val text: Color)

/**
 * Each palette uses a single hue: a translucent fill, a less translucent border, and opaque text.
 */
private object MrRTagColors {
    val Good = TagColors(Color(0x2622C55E), Color(0x6622C55E), Color(0xFF22C55E))
    val Warn = TagColors(Color(0x26F59E0B), Color(0x66F59E0B), Color(0xFFF59E0B))
    val Bad = TagColors(Color(0x26EF4444), Color(0x66EF4444), Color(0xFFEF4444))
}

/**
 * Shows one of two chip sets. The backend metrics appear when tieneMetricas is true and metrica is
 * non-null; otherwise fallback counts come from kitInfo and the falta* arguments. isManen and
 * isDistribuidor decide which chips appear.
 */
@Composable
private fun MetricasCard(metrica: MetricaIconoDto?, kitInfo: PreCheckKitInfo, faltaAsignar: Int, faltaEnsamblar: Int, faltaRegistro: Int, listoParaSalir: Int, tieneMetricas: Boolean, showAdvertencia: Boolean, isDistribuidor: Boolean, isManen: Boolean) {
    val configuration = LocalConfiguration.current
    // A width of 600dp or more counts as a tablet, which gives 3 chips per FlowRow row instead of
    // 2.
    val isTablet = configuration.screenWidthDp >= 600
    val columns = if (isTablet) 3 else 2

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = AbiorElevated
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = "Métricas",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = AbiorTextPrimary
            )

            // Both checks are needed. tieneMetricas alone with a null metrica drops to the
            // fallback branch.
            if (tieneMetricas && metrica != null) {
                // Grid de chips (3 columnas en tablet, 2 en móvil)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    maxItemsInEachRow = columns
                ) {
                    MetricaChip(
                        label = "Urgentes",
                        value = "${metrica.urgentes}",
                        color = AbiorDanger
                    )
                    // "Mis asignados" shows for either role flag. "Libres" shows only for isManen,
                    // and that flag hides "Para ensamblar" and "Para almacén".
                    if (isDistribuidor || isManen) {
                        MetricaChip(
                            label = "Mis asignados",
                            value = "${metrica.misAsignados}",
                            color = AbiorAccent
                        )
                    }
                    if (isManen) {
                        MetricaChip(
                            label = "Libres",
                            value = "${metrica.libres}",
                            color = AbiorSuccess
                        )
                    }
                    if (!isManen) {
                        MetricaChip(
                            label = "Para ensamblar",
                            value = "${metrica.paraEnsamblar}",
                            color = AbiorInfo
                        )
                    }
                    MetricaChip(
                        label = "Faltan caps",
                        value = "${metrica.faltanCaps}",
                        color = AbiorTextPrimary
                    )
                    if (!isManen) {
                        MetricaChip(
                            label = "Para almacén",
                            value = "${metrica.paraAlmacen}",
                            color = AbiorWarning
                        )
                    }
                    // Certificaciones y Asuntos V2 aparecen destacados
                    MetricaChip(
                        label = "Certificaciones",
                        value = "${metrica.certificaciones}",
                        color = if (metrica.certificaciones > 0) AbiorInfo else AbiorTextPrimary
                    )
                    // These colour-coded chips switch to their highlight colour only for counts
                    // above zero. Zero stays in the primary text colour.
                    MetricaChip(
                        label = "Asuntos V2",
                        value = "${metrica.asuntosV2}",
                        color = if (metrica.asuntosV2 > 0) Color(0xFFC084FC) else AbiorTextPrimary
                    )
                    MetricaChip(
                        label = "Garantía",
                        value = "${metrica.garantiaAlmacen}",
                        color = if (metrica.garantiaAlmacen > 0) AbiorWarning else AbiorTextPrimary
                    )
                    MetricaChip(
                        label = "Equipo digital",
                        value = "${metrica.equipoDigital}",
                        color = AbiorTextPrimary
                    )
                    MetricaChip(
                        label = "Ensamblados hoy",
                        value = "${metrica.ensambladasHoy}",
                        color = AbiorTextPrimary
                    )
                }
            } else {
                // Fallback: usar cálculos del PreCheckKitInfo cuando las métricas no vienen del backend
                if (isDistribuidor || isManen) {
                    // The fallback chips are placed straight in the Column, not in a FlowRow, so
                    // they stack one per line with 8dp gaps.
                    MetricaChip(
                        label = "Capacidad pixmondo",
                        value = "${kitInfo.capacidadPixmondo}",
                        color = AbiorAccent
                    )
                }
                if (!isManen) {
                    MetricaChip(
                        label = "Para ensamblar",
                        value = "${faltaEnsamblar}",
                        color = AbiorInfo
                    )
                }
                // Red when anything is still unassigned, green at zero.
                MetricaChip(
                    label = "Faltan asignar",
                    value = "$faltaAsignar",
                    color = if (faltaAsignar > 0) AbiorDanger else AbiorSuccess
                )
                MetricaChip(
                    label = "Faltan registro",
                    value = "$faltaRegistro",
                    color = AbiorWarning
                )
                MetricaChip(
                    label = "Listo para salir",
                    value = "$listoParaSalir",
                    color = AbiorDanger
                )
            }

            // Advertencia capacidad cuando faltan capacetes
            if (showAdvertencia && faltaAsignar > 0) {
                // Shown only when the caller asks for it and faltaAsignar is positive. The
                // sentence quotes kitInfo.faltantes, not faltaAsignar.
                Text(
                    text = "Capacidad limitada: la app está mostrando parte de los ${kitInfo.faltantes} capacetes pendientes.",
                    style = MaterialTheme.typography.bodySmall,
                    color = AbiorWarning
                )
            }
        }
    }
}

/**
 * A muted label over a semibold value on the primary background. The value colour defaults to the
 * theme's primary text colour.
 */
@Composable
private fun MetricaChip(
    label: String,
    value: String,
    color: Color = Abior.textPrimary
) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = Abior.bgPrimary
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
        ) {
            Text(
                text = label,
                color = Abior.textMuted,
                fontSize = 11.sp
            )
            Text(
                text = value,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                color = color
            )
        }
    }
}

/** Card con advertencias operativas; no se muestra si la lista está vacía. */
@Composable
private fun AdvertenciasCard(advertencias: List<String>) {
    // An empty list returns before drawing anything, so the item emits no content.
    if (advertencias.isEmpty()) return

    // The fill and text colours are fixed values, so this card does not follow the Abior theme.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFFFFF3E0)
    ) {
        Column(
            modifier = Modifier.padding(12.dp)
        ) {
            advertencias.forEach { adv ->
                Text(
                    text = "• $adv",
                    fontSize = 12.sp,
                    color = Color(0xFF8B5A00)
                )
            }
        }
    }
}

/** Tarjeta con la capacidad del gafete y acción para editarla. */
@Composable
private fun CapacidadCard(capacidad: CapacidadGafeteDto, onEditarClick: () -> Unit) {
    // The subtitle has three cases. With a kit it shows capacity and the count to assemble, plus "
    // · Limitada" when limited. Without a kit it shows estadoTexto, unless that text is blank or
    // "Sin kit". Otherwise it shows a setup prompt.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated
    ) {
        Row(
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Surtir materiales",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = Abior.textPrimary
                )
                Spacer(modifier = Modifier.height(2.dp))
                if (capacidad.tieneKit) {
                    Text(
                        text = "Capacidad: ${capacidad.capacidadPixmondo} · Para ensamblar: ${capacidad.paraEnsamblar}" +
                            (if (capacidad.capacidadLimitada) " · Limitada" else ""),
                        style = MaterialTheme.typography.bodySmall,
                        color = Abior.textMuted
                    )
                } else if (capacidad.estadoTexto.isNotBlank() && capacidad.estadoTexto != "Sin kit") {
                    Text(
                        text = capacidad.estadoTexto,
                        style = MaterialTheme.typography.bodySmall,
                        color = Abior.textMuted
                    )
                } else {
                    Text(
                        text = "Configura capacidad CR para comparar el surtido.",
                        style = MaterialTheme.typography.bodySmall,
                        color = Abior.textMuted
                    )
                }
            }
            IconButton(onClick = onEditarClick) {
                Icon(
                    imageVector = Icons.Filled.Edit,
                    contentDescription = "Editar capacidad del gafete",
                    tint = Color(0xFF7CB8FF),
                    modifier = Modifier.size(18.dp)
                )
            }
        }
    }
}

/** Devuelve color de texto según capacidad vs para_ensamblar (<85% rojo, 85-99% ámbar, 100% verde). */
private fun capacidadCardTextColor(capacidad: CapacidadGafeteDto): Color {
    // No kit always gives the grey. A paraEnsamblar of zero or less gives green before the ratio
    // is used. Otherwise, for example, 17/20 = 0.85 gives amber, 16/20 = 0.8 gives red, and 20/20
    // or more gives green.
    if (!capacidad.tieneKit) return Color(0xFFB8BDD2)
    val ratio = if (capacidad.paraEnsamblar <= 0) 0f else capacidad.capacidadPixmondo.toFloat() / capacidad.paraEnsamblar
    return when {
        capacidad.paraEnsamblar <= 0 -> Color(0xFF22C55E)   // green
        ratio >= 1f -> Color(0xFF22C55E)
        ratio >= 0.85f -> Color(0xFFF59E0B)
        else -> Color(0xFFEF4444)
    }
}

@Composable
private fun MetricaIzquierda(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // Clipping before clickable keeps the press ripple inside the rounded shape. Without onClick
    // the modifier is used as given.
    val boxModifier = if (onClick != null) {
        modifier.clip(RoundedCornerShape(10.dp)).clickable(onClick = onClick)
    } else modifier
    Column(modifier = boxModifier) {
        Text(
            text = label,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            color = Color(0xFFB8BDD2)
        )
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = value,
            fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = FontFamily.Monospace,
            color = Color(0xFFF3F6FE)
        )
        // The detail hint appears only when the metric is clickable, so the label matches the
        // behaviour.
        if (onClick != null) {
            Text(
                text = "Tocar para ver detalle",
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF7CB8FF)
            )
        }
    }
}

@Composable
private fun CompactAlertPill(
    text: String,
    tone: AlertTone,
    modifier: Modifier = Modifier
) {
    // The `when` covers every AlertTone value, so adding a tone forces a matching palette here.
    val rc = when (tone) {
        AlertTone.GOOD -> MrRTagColors.Good
        AlertTone.WARN -> MrRTagColors.Warn
        AlertTone.BAD -> MrRTagColors.Bad
    }
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(999.dp),
        color = rc.bg,
        border = BorderStroke(1.dp, rc.border)
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            color = rc.text
        )
    }
}

/**
 * A muted label over a bold value, spaced 2dp apart. The caller's modifier is applied to the
 * column.
 */
@Composable
private fun CompactPrecheckStat(
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(
            text = label,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            color = AbiorTextMuted
        )
        Text(
            text = value,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            color = AbiorTextPrimary
        )
    }
}
// endregion

@Composable
private fun EditarLabel() {
    Text("Editar", color = Abior.accentPrimary, fontSize = 13.sp)
}

// Content of the capacity card: its title, its edit button, and the weekly hours per day
// or the default note when no capacity is set.
@Composable
private fun CapacidadCardContent(
    capacidad: CapacidadGafeteDto?,
    onEditarClick: () -> Unit,
) {
    // The edit button only runs onEditarClick. In this file that sets the tab's dialog flag, and
    // the dialog does the saving.
    Column(modifier = Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "Mi capacidad",
                color = Abior.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onEditarClick) { EditarLabel() }
        }
        Spacer(Modifier.height(6.dp))

        // Null when no capacity has loaded yet, or when the capacity response had no results. The
        // hint text describes a default instead.
        if (capacidad == null) {
            Text(
                text = "Usando defaults: 8h lun-vie. Toca Editar para personalizar.",
                color = Abior.textMuted,
                fontSize = 12.sp,
            )
        } else {
            // Horas por día
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // One chip per weekday, Monday to Sunday. The row scrolls sideways if the seven
                // chips do not fit.
                DiaHoras("L", capacidad.horasLunes)
                DiaHoras("M", capacidad.horasMartes)
                DiaHoras("Mi", capacidad.horasMiercoles)
                DiaHoras("J", capacidad.horasJueves)
                DiaHoras("V", capacidad.horasViernes)
                DiaHoras("S", capacidad.horasSabado)
                DiaHoras("D", capacidad.horasDomingo)
            }
            Spacer(Modifier.height(4.dp))
            // Keeps the first five characters, for example "08:30:00" becomes "08:30". A null
            // start time shows "09:00", and a null weekly total shows as 0h.
            val horaInicioTxt = capacidad.horaInicioDia?.take(5) ?: "09:00"
            Text(
                text = "Inicio jornada: $horaInicioTxt · Total ${fmt(capacidad.horasTotalSemana ?: 0.0)}h/sem",
                color = Abior.textMuted,
                fontSize = 11.sp,
            )
        }
    }
}

// Small chip showing a day's label and its scheduled hours; highlighted when hours > 0.
@Composable
private fun DiaHoras(label: String, horas: Double) {
    // Zero and negative hours both get the plain background. Only positive hours get the tinted
    // one.
    val tieneHoras = horas > 0
    val fondo = if (tieneHoras) Abior.accentPrimary.copy(alpha = 0.12f) else Abior.bgPrimary

    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(fondo)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(label, color = Abior.textMuted, fontSize = 10.sp)
        Text(
            "${fmt(horas)}h",
            color = Abior.textPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * The row used by preparacionItems. The whole surface is clickable, and the status colour and
 * badge are derived from t.alerta here.
 */
@Composable
private fun TareaPendienteRow(
    t: PreparacionTareaPendienteDto,
    onClick: () -> Unit,
) {
    // Alert kind -> status dot colour and badge text; unknown or missing alerts show "OK".
    val (dotColor, badge) = when (t.alerta) {
        "tarde" -> Color(0xFFE53935) to "Tarde"
        "apretado" -> Color(0xFFFF9800) to "Apretado"
        "omitida" -> Color(0xFF9E9E9E) to "Sin estimación"
        "no_agendada" -> Color(0xFF9E9E9E) to "Sin agendar"
        else -> Color(0xFF4CAF50) to "OK"
    }
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = Abior.bgElevated,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // A 10dp dot in the status colour, drawn with a circular background.
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .background(dotColor, CircleShape),
            )
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    t.alias,
                    color = Abior.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The summary line is subtituloTarea's: estimate, due date, quehacer and proposed
                // start joined with " · ", or empty when none of them applies.
                val sub = subtituloTarea(t).orEmpty()
                // A null subtitle becomes an empty string, so this Text is still laid out, as one
                // line with nothing in it.
                Text(
                    sub,
                    color = Abior.textSecondary,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The badge reuses the dot colour, so both always show the same status.
            Text(
                badge,
                color = dotColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * An overload without a click handler. The caller supplies the dot colour and badge. The alias may
 * wrap to two lines, and the subtitle line is left out entirely when subtituloTarea returns null.
 */
@Composable
private fun TareaPendienteRow(
    t: PreparacionTareaPendienteDto,
    dotColor: Color,
    badge: String,
) {
    Row(
        Modifier
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(dotColor),
        )
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                t.alias,
                color = Abior.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            val sub = subtituloTarea(t)
            if (sub != null) {
                Text(
                    sub,
                    color = Abior.textMuted,
                    fontSize = 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        Text(
            badge,
            color = dotColor,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The chevron has no content description, so accessibility services skip it as decoration.
        Icon(
            imageVector = Icons.Outlined.ChevronRight,
            contentDescription = null,
            tint = Abior.textMuted,
            modifier = Modifier.size(18.dp),
        )
    }
}

/**
 * Línea de detalle bajo cada tarea pendiente: estimación, vencimiento,
 * quehacer y fecha de inicio propuesta. Devuelve null si no hay nada que mostrar.
 */
private fun subtituloTarea(t: PreparacionTareaPendienteDto): String? {
    // Parts are added in a fixed order, and each is skipped when its field is absent or, for the
    // estimate, not positive.
    val partes = mutableListOf<String>()
    if (t.estTiempo > 0) partes += "${fmt(t.estTiempo)}h"
    // Only the first ten characters of the deadline are kept.
    t.fechaLimite?.take(10)?.let { partes += "vence $it" }
    t.quehacerAlias?.let { partes += it }
    // Propuesta del motor, precedida de una flecha.
    t.propuestaFechaInicio?.take(10)?.let { partes += "→ $it" }
    // For example, estTiempo 1.5 plus a quehacerAlias "X", with the other fields null, gives "1.5h
    // · X". With no parts the result is null.
    return partes.takeIf { it.isNotEmpty() }?.joinToString(" · ")
}

@Composable
private fun AplicarPropuestaCard(
    dashboard: PreparacionDashboardDto,
    enabled: Boolean,
    onAplicar: () -> Unit,
) {
    // Counts slots across all pending tasks. When the total is zero the card is not drawn at all.
    val totalSlots = dashboard.tareasPendientes.sumOf { it.slots.size }
    if (totalSlots == 0) return
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Abior.accentPrimary.copy(alpha = 0.08f),
        border = BorderStroke(1.dp, Abior.accentPrimary.copy(alpha = 0.4f)),
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Icon(
                    imageVector = Icons.Outlined.Info,
                    contentDescription = null,
                    tint = Abior.accentPrimary,
                    modifier = Modifier.size(14.dp),
                )
                Text(
                    "Plan con fecha (propuesta del motor)",
                    color = Abior.accentPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // horaCalculo is inserted exactly as the dashboard DTO holds it.
            Text(
                "$totalSlots slots de tus tareas (cadenas incluidas) tienen horario " +
                    "propuesto por el motor, calculado hoy a las ${dashboard.horaCalculo} (hora de Leipzig). " +
                    "La propuesta no es tuya: no se escribe sola, se recalcula a cada cálculo y " +
                    "reemplaza cualquier propuesta previa.",
                color = Abior.textSecondary,
                fontSize = 11.sp,
            )
            // Tapping runs onAplicar. The enabled flag comes from preparacionItems and is false
            // while a proposal is being applied.
            Button(onClick = onAplicar, enabled = enabled) {
                Text("Aplicar propuesta")
            }
        }
    }
}

// fmt(d): si d es entero, sin decimal; sino 1 decimal.
fun fmt(d: Double): String {
    // A value is treated as whole when truncating it to Long and back leaves it unchanged. For
    // example, 8.0 gives "8" while 7.5 fails the check.
    if (d == d.toLong().toDouble()) {
        return d.toLong().toString()
    }
    // Formats with one decimal in the default locale, so 7.5 becomes "7.5", or "7,5" in a locale
    // that uses a comma separator.
    return String.format("%.1f", d)
}
