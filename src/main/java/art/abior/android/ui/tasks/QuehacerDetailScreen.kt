/*
 * Shows one quehacer by id: an app bar, then, once loaded, its status pill, texts, assignment,
 * tareas, acceptance criteria, consumption, origin request and user stories. A LaunchedEffect
 * keyed on the id fetches the detail map and then the criteria list on Dispatchers.IO, copies the
 * fields into local remembered state, and clears isLoading when both attempts end, whether they
 * failed or not. Status changes go through a remembered suspend updater handed to the pill, and
 * criterion toggles run in the screen's coroutine scope against the shared criteriosState. The
 * tareas section and the creation dialog are linked by two counters: tareasCount flows up from
 * TareasManager, and tareasRefreshTrigger flows down after each created tarea.
 */
package art.abior.android.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.FactCheck
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Terminal
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.CriterioAceptacionDto
import art.abior.android.ui.desar.consumo.QuehacerConsumosSection
import art.abior.android.ui.shared.AsignacionInfoCard
import art.abior.android.ui.shared.CollapsibleSection
import art.abior.android.ui.shared.CrearTareaMiniDialog
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.HistoriasParentType
import art.abior.android.ui.shared.HistoriasUsuarioSection
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.shared.SolicitudOrigenCard
import art.abior.android.ui.shared.TareasManager
import art.abior.android.ui.shared.TareasViewMode
import art.abior.android.ui.shared.TareasViewModeToggle
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.shared.enumSaver
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Navigation is delegated through callbacks: onTareaClick receives a tarea id and
 * onSolicitudDesarClick receives the origin request id read from the detail. Every callback
 * defaults to a no-op.
 */
@Composable
fun QuehacerDetailScreen(
    quehacerId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {},
    onTareaClick: (String) -> Unit = {},
    onSolicitudDesarClick: (String) -> Unit = {},
) {
    // Every field from here on starts empty and is filled only by the load effect. Except for
    // tareasViewMode they use plain remember, so after an activity recreation they reset, and the
    // effect runs again on entering composition and reloads them.
    var alias by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var prompt by remember { mutableStateOf("") }
    var contexto by remember { mutableStateOf("") }
    var status by remember { mutableStateOf<String?>(null) }
    var contenido by remember { mutableStateOf("") }
    var solicitudDesarId by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var menuExpanded by remember { mutableStateOf(false) }
    // Kept as a State object rather than only a delegated var, because toggleCriterio is given the
    // holder itself together with an index. criterios on the next line reads and writes the same
    // state.
    val criteriosState = remember { mutableStateOf<List<CriterioAceptacionDto>>(emptyList()) }
    var criterios by criteriosState
    var asignadoANombre by remember { mutableStateOf<String?>(null) }
    var asignadoPorNombre by remember { mutableStateOf<String?>(null) }
    var emprendimientoId by remember { mutableStateOf<String?>(null) }
    var tareasCount by remember { mutableStateOf(0) }
    var tareasRefreshTrigger by remember { mutableStateOf(0) }
    var showCrearTareaDialog by remember { mutableStateOf(false) }
    // rememberSaveable with enumSaver keeps the chosen view mode across recreation, unlike the
    // fields fetched from the server. Kanban is the first-time default.
    var tareasViewMode by rememberSaveable(stateSaver = enumSaver()) { mutableStateOf(TareasViewMode.Kanban) }
    var asignadoAt by remember { mutableStateOf<String?>(null) }
    // Coroutines launched from this scope are bound to the screen's composition and are cancelled
    // when it leaves, so a pending criterion toggle does not outlive the screen.
    val scope = rememberCoroutineScope()

    // Keyed on quehacerId, so the loads start on first composition and restart only when a
    // different id is passed.
    LaunchedEffect(quehacerId) {
        try {
            // The request runs on the IO dispatcher. The assignments below run after withContext
            // returns, back in the effect's own context, where writing Compose state is expected.
            val resp = withContext(Dispatchers.IO) { fetchQuehacerDetail(quehacerId) }
            if (resp.isSuccessful) {
                // A successful response with a null body becomes an empty map, so every field
                // falls to its default: empty text, or null for the status, names, date and ids.
                val data = resp.body() ?: emptyMap()
                // as? String turns a missing key or a non-string value such as a number into null,
                // which the elvis then maps to an empty string. An unsuccessful response leaves
                // all fields untouched.
                alias = data["alias"] as? String ?: ""
                desc = data["desc"] as? String ?: ""
                status = data["status"] as? String
                contenido = data["contenido"] as? String ?: ""
                prompt = data["prompt"] as? String ?: ""
                contexto = data["contexto"] as? String ?: ""
                // These stay null when absent. A null asignadoANombre hides the assignment card,
                // and a null solicitudDesarId hides the origin card further down.
                asignadoANombre = data["asignado_a_nombre"] as? String
                asignadoPorNombre = data["asignado_por_nombre"] as? String
                asignadoAt = data["asignado_at"] as? String
                emprendimientoId = data["emprendimiento"] as? String
                solicitudDesarId = data["solicitud_desar"] as? String
            }
        } catch (e: Exception) {}
        // fetch criterios
        try {
            // Runs after the detail attempt whatever its outcome, because the empty catch above
            // lets execution continue. The two requests are therefore sequential, not parallel.
            val crResp = withContext(Dispatchers.IO) { fetchCriteriosResponse(quehacerId) }
            if (crResp.isSuccessful) {
                // A null body or null results yields an empty list, which hides the Criterios
                // section entirely.
                criterios = crResp.body()?.results ?: emptyList()
            }
        } catch (e: Exception) {}
        // Cleared only after both attempts, whether they succeeded, failed or threw, so a failing
        // request still ends the spinner. If both fail, the screen shows blank content instead of
        // an error.
        isLoading = false
    }

    // Sends the new status and returns an error message for the pill, if any
    val onStatusUpdate: suspend (String) -> String? = remember(quehacerId) {
        // remember(quehacerId) keeps one lambda instance per id, so the pill is not handed a new
        // callback on every recomposition. The network call runs on IO, and toStatusPillError maps
        // its result.
        val update: suspend (String) -> String? = { newStatus ->
            withContext(Dispatchers.IO) { updateQuehacerStatus(quehacerId, newStatus) }.toStatusPillError()
        }
        update
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Abior.bgPrimary)
    ) {
        // AppBar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // onBack is passed straight through; the screen does no cleanup of its own before
            // leaving.
            IconButton(onClick = onBack) {
                ComposableSingletonsQuehacerDetailScreenKt.backArrowIcon()
            }
            Text(
                text = "Detalle de Quehacer",
                modifier = Modifier.weight(1f),
                color = Abior.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold
            )
            NotificationBellAuto()
            // The Box gives DetailOptionsMenu an anchor at the more-options button. menuExpanded
            // is set to true by the button and back to false by the menu's dismiss.
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = { menuExpanded = true }) {
                    ComposableSingletonsQuehacerDetailScreenKt.moreMenuIcon()
                }
                // shareText uses alias, which is still empty if the menu is opened before loading
                // finishes or if the load failed.
                DetailOptionsMenu(
                    expanded = menuExpanded,
                    onDismiss = { menuExpanded = false },
                    actions = defaultDetailMenuActions(
                        objectId = quehacerId,
                        modelName = "quehacer",
                        shareText = alias,
                        onEdit = onEdit
                    )
                )
            }
        }

        // The app bar above sits outside this branch, so back and the menu remain usable while the
        // spinner shows.
        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
        } else {
            // Only the loaded content scrolls. The padding is applied after verticalScroll, so it
            // sits inside the scrolling area.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp)
            ) {
                // The pill gets the current status, the alias, the suspend updater and a setter.
                // After loading, local status changes here only when the pill invokes that setter.
                Spacer(Modifier.height(12.dp))

                // Clickable status pill
                ClickableStatusPill(status, alias, onStatusUpdate, { newStatus ->
                    status = newStatus
                })

                Spacer(Modifier.height(12.dp))

                // Alias
                Text(
                    text = alias,
                    color = Abior.textPrimary,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )

                // Desc
                if (desc.isNotBlank()) {
                    // Each optional block places its spacer inside its own condition, so a hidden
                    // block leaves no gap.
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = desc,
                        color = Abior.textMuted,
                        fontSize = 15.sp,
                        lineHeight = 22.sp
                    )
                }

                // Assignment info
                if (!asignadoANombre.isNullOrBlank()) {
                    Spacer(Modifier.height(10.dp))
                    // asignadoPorNombre and asignadoAt are passed even when null; only the
                    // assignee name decides whether the card appears.
                    AsignacionInfoCard(asignadoANombre, asignadoPorNombre, asignadoAt)
                }

                // Contenido box
                if (contenido.isNotBlank()) {
                    Spacer(Modifier.height(12.dp))
                    // contenido is shown directly, while prompt and contexto below are folded into
                    // collapsible sections.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Abior.bgElevated
                    ) {
                        Text(
                            text = contenido,
                            modifier = Modifier.padding(16.dp),
                            color = Abior.textSecondary,
                            fontSize = 14.sp
                        )
                    }
                }

                // --- PROMPT (collapsible) ---
                if (prompt.isNotBlank()) {
                    Spacer(Modifier.height(12.dp))
                    CollapsibleSection(icon = Icons.Outlined.Terminal, title = "Prompt") {
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            color = Abior.bgElevated
                        ) {
                            Text(
                                text = prompt,
                                modifier = Modifier.padding(16.dp),
                                color = Abior.textSecondary,
                                fontSize = 14.sp,
                                lineHeight = 22.sp
                            )
                        }
                    }
                }

                // --- CONTEXTO (collapsible) ---
                if (contexto.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))
                    CollapsibleSection(icon = Icons.Outlined.Info, title = "Contexto") {
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            color = Abior.bgElevated
                        ) {
                            Text(
                                text = contexto,
                                modifier = Modifier.padding(16.dp),
                                color = Abior.textSecondary,
                                fontSize = 14.sp,
                                lineHeight = 22.sp
                            )
                        }
                    }
                }

                // --- TAREAS (collapsible) ---
                Spacer(Modifier.height(8.dp))
                // The badge shows 0 until TareasManager reports its count through onCountChange. The
                // plus action opens the mini-dialog declared at the end of this function.
                CollapsibleSection(
                    icon = Icons.Outlined.Checklist,
                    title = "Tareas relacionadas",
                    defaultExpanded = true,
                    badge = tareasCount.toString(),
                    onAdd = { showCrearTareaDialog = true }
                ) {
                    // The toggle writes tareasViewMode, so TareasManager below receives the new
                    // mode on the next recomposition.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        TareasViewModeToggle(
                            selected = tareasViewMode,
                            onSelect = { tareasViewMode = it }
                        )
                    }
                    // onCountChange lifts the count into tareasCount for the section badge.
                    // refreshTrigger carries the counter that the creation dialog bumps.
                    TareasManager(
                        viewMode = tareasViewMode,
                        onTareaClick = onTareaClick,
                        quehacerId = quehacerId,
                        refreshTrigger = tareasRefreshTrigger,
                        onCountChange = { tareasCount = it }
                    )
                }

                // --- CRITERIOS DE ACEPTACION ---
                if (criterios.isNotEmpty()) {
                    // Example: three criteria with two marked cumplido give the badge "2/3", an
                    // expanded default and the primary accent. With all three done, allDone is
                    // true, the badge reads "3/3", the section starts collapsed and the accent
                    // turns green.
                    val doneCount = criterios.count { it.cumplido }
                    val allDone = doneCount == criterios.size
                    Spacer(Modifier.height(8.dp))
                    CollapsibleSection(
                        icon = Icons.Outlined.FactCheck,
                        title = "Criterios",
                        defaultExpanded = !allDone,
                        badge = "$doneCount/${criterios.size}",
                        accent = if (allDone) Color(0xFF4CAF50) else Abior.accentPrimary
                    ) {
                        // The index travels with each item so toggleCriterio can address that
                        // position in criteriosState.
                        criterios.forEachIndexed { i, c ->
                            Surface(
                                onClick = {
                                    scope.launch {
                                        // Launched in the remembered scope because onClick is not
                                        // a suspend context. Any change written to criteriosState
                                        // re-renders this list.
                                        toggleCriterio(c, criteriosState, i)
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 3.dp),
                                shape = RoundedCornerShape(12.dp),
                                color = Abior.bgElevated
                            ) {
                                Row(
                                    modifier = Modifier.padding(12.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // onCheckedChange is null, so the checkbox only displays
                                    // c.cumplido and the enclosing Surface handles the tap.
                                    Checkbox(
                                        checked = c.cumplido,
                                        onCheckedChange = null,
                                        colors = CheckboxDefaults.colors(
                                            checkedColor = Color(0xFF4CAF50),
                                            uncheckedColor = Abior.textMuted
                                        )
                                    )
                                    Spacer(Modifier.width(8.dp))
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text(
                                            text = c.alias,
                                            color = if (c.cumplido) Abior.textMuted else Abior.textPrimary,
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight.Medium
                                        )
                                        // Obligatorio is only a label here; it does not enter
                                        // doneCount or allDone.
                                        if (c.obligatorio) {
                                            Text(
                                                text = "Obligatorio",
                                                color = Color(0xFFFF9800),
                                                fontSize = 11.sp
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                Spacer(Modifier.height(20.dp))

                // Consumos section
                QuehacerConsumosSection(quehacerId = quehacerId)

                // Solicitud de origen
                solicitudDesarId?.let { sdId ->
                    Spacer(Modifier.height(12.dp))
                    // Appears only when the detail held a string solicitud_desar. The same id is
                    // used both for display and for navigation.
                    SolicitudOrigenCard(
                        solicitudId = sdId,
                        onClick = { onSolicitudDesarClick(sdId) }
                    )
                }

                Spacer(Modifier.height(20.dp))

                // Historias de Usuario section
                HistoriasUsuarioSection(
                    parentType = HistoriasParentType.QUEHACER,
                    parentId = quehacerId,
                    emprendimientoId = emprendimientoId
                )

                // Bottom space so the last section is not flush against the screen edge when
                // scrolled to the end.
                Spacer(Modifier.height(32.dp))
            }
        }
    }

    // Crear tarea mini-dialog
    if (showCrearTareaDialog) {
        // Declared outside the Column, so it overlays the screen. onCreated increments
        // tareasRefreshTrigger, for example from 0 to 1 after the first tarea, which hands
        // TareasManager a changed value. emprendimientoId may still be null if the detail lacked
        // it.
        CrearTareaMiniDialog(
            onCreated = { tareasRefreshTrigger++ },
            onDismiss = { showCrearTareaDialog = false },
            quehacerId = quehacerId,
            emprendimientoId = emprendimientoId
        )
    }
}
