/*
 * Shows the user's notifications and pending invitations in one scrolling list, loading both in
 * parallel once when the screen enters composition. Notifications are sorted newest first and
 * split into a reminders group and a general group. Each group is a collapsible header over
 * swipeable rows. Invitations get their own collapsible section with accept and reject buttons.
 * The screen owns all the state (both lists, the loading flag, per-group expansion and two pending
 * approvals) and passes the raw state holders to helper functions, so those helpers work on the
 * same values the list draws from. A non-null approval holder shows its dialog.
 */
package art.abior.android.ui.notifications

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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.Assignment
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.AddCircleOutline
import androidx.compose.material.icons.outlined.Business
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Layers
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.MailOutline
import androidx.compose.material.icons.outlined.MonetizationOn
import androidx.compose.material.icons.outlined.NewReleases
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.PlaylistAddCheck
import androidx.compose.material.icons.outlined.Rocket
import androidx.compose.material.icons.outlined.StickyNote2
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.R
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacAccessRequestDto
import art.abior.android.data.model.InvitacionDto
import art.abior.android.data.model.NotificacionDto
import art.abior.android.data.model.PendingCursoGrantDto
import art.abior.android.ui.credacs.CredacAccessRequestApproveDialog
import art.abior.android.ui.credacs.PendingCursoGrantDialog
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Icon per notification tipoEvento, read only by NotifRow; any event type not listed here falls
 * back to the bell icon there.
 */
private val TIPO_ICONS: Map<String, ImageVector> = mapOf(
    "creado" to Icons.Outlined.AddCircleOutline,
    "actualizado" to Icons.Outlined.Edit,
    "status_cambio" to Icons.Outlined.SwapHoriz,
    "comentario" to Icons.Outlined.ChatBubbleOutline,
    "asignacion" to Icons.Outlined.PersonAdd,
    "mercado_oferta_nueva" to Icons.Outlined.Storefront,
    "mercado_transaccion_ejecutada" to Icons.Outlined.SwapHoriz,
    "dividendo_disponible" to Icons.Outlined.MonetizationOn,
)

/**
 * Group titles looked up by group key in the grouping loop; a key with no entry gets a label built
 * from the key itself instead.
 */
private val MODEL_LABELS: Map<String, String> = mapOf(
    "_recordatorio" to "Recordatorios",
    "_general" to "General",
    "desar.plan" to "Planes",
    "desar.fase" to "Fases",
    "desar.quehacer" to "Quehaceres",
    "desar.tarea" to "Tareas",
    "desar.nota" to "Notas",
    "desar.participacion" to "Participaciones",
    "desar.derivacion" to "Derivaciones",
    "desar.impedimento" to "Impedimentos",
    "desar.entrega" to "Entregas",
    "desar.procedpaso" to "Pasos de Procedimiento",
    "empren.emprendimiento" to "Emprendimientos",
    "entis.entidad" to "Entidades",
    "artefa.artefacto" to "Artefactos",
    "artefa.arver" to "Versiones",
    "estac.estacion" to "Estaciones",
    "perms.gafete" to "Gafetes",
    "organizacion.oficio" to "Oficios",
    "organizacion.proceso" to "Procesos",
    "organizacion.procedimiento" to "Procedimientos",
    "inversiones.ofertaventaaccion" to "Ofertas de venta",
    "inversiones.transaccionaccion" to "Transacciones de acciones",
    "inversiones.dividendosociocobro" to "Cobros de dividendos",
)

/**
 * Group icons looked up by group key; a missing key falls back to the outlined bell.
 */
private val MODEL_ICONS: Map<String, ImageVector> = mapOf(
    "_recordatorio" to Icons.Outlined.Notifications,
    "_general" to Icons.Outlined.Inbox,
    "desar.plan" to Icons.AutoMirrored.Outlined.Assignment,
    "desar.fase" to Icons.Outlined.Layers,
    "desar.quehacer" to Icons.Outlined.Checklist,
    "desar.tarea" to Icons.Outlined.PlaylistAddCheck,
    "desar.nota" to Icons.Outlined.StickyNote2,
    "empren.emprendimiento" to Icons.Outlined.Rocket,
    "entis.entidad" to Icons.Outlined.Business,
    "artefa.artefacto" to Icons.Outlined.Inventory2,
    "artefa.arver" to Icons.Outlined.NewReleases,
    "estac.estacion" to Icons.Outlined.LocationOn,
    "inversiones.ofertaventaaccion" to Icons.Outlined.Storefront,
    "inversiones.transaccionaccion" to Icons.Outlined.SwapHoriz,
    "inversiones.dividendosociocobro" to Icons.Outlined.MonetizationOn,
)

/**
 * Group tint looked up by group key; it colours the header arrow, icon and unread dot, and a
 * missing key falls back to one fixed colour.
 */
private val MODEL_COLORS: Map<String, Color> = mapOf(
    "desar.plan" to Color(0xFF2196F3),
    "desar.fase" to Color(0xFF9C27B0),
    "desar.quehacer" to Color(0xFF00BCD4),
    "desar.tarea" to Color(0xFF4CAF50),
    "desar.nota" to Color(0xFFFF9800),
    "empren.emprendimiento" to Color(0xFFE91E63),
    "artefa.artefacto" to Color(0xFF795548),
    "estac.estacion" to Color(0xFF607D8B),
    "inversiones.ofertaventaaccion" to Color(0xFF388E3C),
    "inversiones.transaccionaccion" to Color(0xFF1976D2),
    "inversiones.dividendosociocobro" to Color(0xFFFBC02D),
)

/**
 * Entry composable for the screen; navigation is left to the caller through onLogoClick and
 * onBack, both of which default to doing nothing.
 */
@Composable
fun NotificacionesScreen(
    modifier: Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onBack: () -> Unit = {},
) {
    // Starts true so the first frame shows only the spinner; it turns false after the initial
    // load, whether that load succeeded or failed.
    var isLoading by remember { mutableStateOf(true) }
    // Kept as a holder as well as a delegated var so the holder can be passed to helpers that must
    // change the live list, not a snapshot of it.
    val notificacionesState = remember { mutableStateOf<List<NotificacionDto>>(emptyList()) }
    var notificaciones by notificacionesState
    // Same holder-plus-delegate pattern as the notification list; launchAceptarInvitacion receives
    // this holder.
    val invitacionesState = remember { mutableStateOf<List<InvitacionDto>>(emptyList()) }
    var invitaciones by invitacionesState
    // Holds only the groups the user has toggled; a missing key means the group uses its default
    // expansion, which is worked out in the grouping loop.
    val expandedGroups = remember { mutableStateMapOf<String, Boolean>() }
    // The invitations section starts open and is tracked separately from the notification groups.
    var invitacionesExpanded by remember { mutableStateOf(true) }
    // A non-null value shows CredacAccessRequestApproveDialog below the list. Closing it clears
    // the value; success clears it and reloads notifications.
    val approvingAccessRequestState = remember { mutableStateOf<CredacAccessRequestDto?>(null) }
    var approvingAccessRequest by approvingAccessRequestState
    // A non-null value shows PendingCursoGrantDialog. Dismissing it clears the value; resolving it
    // clears it and reloads notifications.
    val approvingPendingCursoGrantState = remember { mutableStateOf<PendingCursoGrantDto?>(null) }
    var approvingPendingCursoGrant by approvingPendingCursoGrantState
    // Tied to this composition, so reloads, dismissals and rejections still running when the
    // screen leaves are cancelled.
    val scope = rememberCoroutineScope()

    // Reloads only notificaciones; a failed reload leaves the current list as it is.
    fun reloadNotificaciones() {
        // The network call runs on the IO dispatcher, and the assignment happens back in the
        // scope's own context, so state is written outside the IO thread.
        scope.launch {
            try {
                notificaciones = withContext(Dispatchers.IO) {
                    // A null body or a null results field gives an empty list, which then shows
                    // the empty state.
                    ApiClient.api.getNotificaciones().body()?.results.orEmpty()
                }
            } catch (_: Exception) {
            }
        }
    }

    // Keyed on Unit, so it runs once each time the screen enters composition; recompositions do
    // not refetch.
    LaunchedEffect(Unit) {
        try {
            val (notifs, invs) = withContext(Dispatchers.IO) {
                // Both requests start together. If either throws, coroutineScope cancels the other
                // and the catch below leaves both lists empty.
                coroutineScope {
                    val notifDeferred = async { ApiClient.api.getNotificaciones().body()?.results.orEmpty() }
                    val invDeferred = async { ApiClient.api.getInvitacionesPendientes().body()?.results.orEmpty() }
                    // Awaiting both before assigning means the two lists appear in the same frame
                    // rather than one after the other.
                    Pair(notifDeferred.await(), invDeferred.await())
                }
            }
            notificaciones = notifs
            invitaciones = invs
        } catch (_: Exception) {
        }
        // Reached after success or failure alike; without it a failed load would show the spinner
        // forever.
        isLoading = false
    }

    // Sort by created_at descending
    val sorted = notificaciones.sortedByDescending { it.createdAt ?: "" }

    // Split into reminders and general by content_type_str
    val grouped = run {
        // A linked map keeps first-seen order, and since input is newest first, each group's list
        // is also newest first.
        val groups = linkedMapOf<String, MutableList<NotificacionDto>>()
        for (notif in sorted) {
            val ct = notif.contentTypeStr ?: ""
            // Only two keys come out of this step. For example, "x.recordatorio" maps to
            // "_recordatorio", while "desar.tarea" or a null content type (read as "") maps to
            // "_general".
            val key = if (ct.endsWith("recordatorio") || ct == "recordatorio") "_recordatorio" else "_general"
            groups.getOrPut(key) { mutableListOf() }.add(notif)
        }
        // Sort groups by most recent notification
        groups.entries.sortedByDescending { entry ->
            entry.value.firstOrNull()?.createdAt ?: ""
        }.associate { it.key to it.value }
    }

    // Everything on the screen, including the top bar, is an item of one LazyColumn, so the bar
    // scrolls away with the content. The bottom padding leaves room below the last row.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(Abior.bgPrimary),
        contentPadding = PaddingValues(bottom = 80.dp),
    ) {
        // The top bar is the first item, so it is always drawn, even while loading.
        item {
            AbiorTopBar(showEndIcons = false, onLogoClick = onLogoClick) {
                IconButton(onClick = onBack) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack, null,
                        tint = Abior.textPrimary,
                    )
                }
                Text(
                    text = stringResource(R.string.title_notificaciones),
                    modifier = Modifier.weight(1f),
                    color = Abior.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                NotificationBellAuto()
                // Gets the notification holder so the helper can change the live list.
                IconButton(onClick = { scope.launch { markAllNotificacionesRead(notificacionesState) } }) {
                    Icon(
                        Icons.Filled.DoneAll, "Marcar todas como leidas",
                        tint = Abior.textMuted,
                        modifier = Modifier.size(20.dp),
                    )
                }
                // Refresh reloads only notifications; the invitation list keeps whatever was
                // loaded first or filtered locally.
                IconButton(onClick = { reloadNotificaciones() }) {
                    Icon(
                        Icons.Filled.Refresh, "Refrescar",
                        tint = Abior.textMuted,
                        modifier = Modifier.size(20.dp),
                    )
                }
            }
        }

        // While loading, only the spinner follows the bar; every section below checks !isLoading.
        if (isLoading) {
            item {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = Abior.textPrimary, modifier = Modifier.size(24.dp))
                }
            }
        }

        // ── Invitaciones section ──
        if (!isLoading && invitaciones.isNotEmpty()) {
            // Every pending invitation counts as unread, so this header always shows its dot
            // whenever the section is visible.
            item(key = "inv_header") {
                GroupHeader(
                    icon = Icons.Outlined.MailOutline,
                    label = stringResource(R.string.title_invitaciones_pendientes),
                    count = invitaciones.size,
                    unread = invitaciones.size,
                    expanded = invitacionesExpanded,
                    color = Color(0xFFFF9800),
                    onClick = { invitacionesExpanded = !invitacionesExpanded },
                )
            }
            if (invitacionesExpanded) {
                // The "inv_" prefix keeps these keys apart from "group_" headers and notification
                // ids; keys must be unique across the whole LazyColumn.
                items(invitaciones, key = { "inv_${it.id}" }) { inv ->
                    InvitacionRow(
                        inv = inv,
                        onAceptar = { launchAceptarInvitacion(scope, inv, invitacionesState) },
                        onRechazar = {
                            scope.launch {
                                // The request runs on the IO dispatcher; the list filter after it
                                // runs back in the scope's context.
                                withContext(Dispatchers.IO) {
                                    rechazarInvitacionRequest(inv)
                                }
                                // The local removal happens only once rechazar completes without
                                // throwing.
                                invitaciones = invitaciones.filter { it.id != inv.id }
                            }
                        },
                    )
                }
            }
            // The divider is inside the invitations block, so it appears only when that section
            // does.
            item {
                HorizontalDivider(
                    color = Abior.borderDefault,
                    modifier = Modifier.padding(vertical = 4.dp),
                )
            }
        }

        // Empty state
        if (!isLoading && notificaciones.isEmpty() && invitaciones.isEmpty()) {
            item {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        "Sin notificaciones",
                        color = Abior.textMuted,
                        fontSize = 16.sp,
                        modifier = Modifier.padding(vertical = 32.dp),
                    )
                }
            }
        }

        // Grouped notifications
        if (!isLoading && notificaciones.isNotEmpty()) {
            // Iterates groups in the order the grouping step gave them, so the group with the
            // newest notification comes first.
            for ((modelKey, items) in grouped) {
                // With no user toggle, only the first group (the one holding the newest
                // notification) starts expanded. grouped is non-empty here because notificaciones
                // is non-empty.
                val expanded = expandedGroups[modelKey] ?: (modelKey == grouped.keys.first())
                // Counted over the whole group, so the header dot stays visible even when the
                // group is collapsed.
                val unread = items.count { !it.leida }
                // The fallback takes the text after the first dot and capitalizes it, so
                // "desar.hito" gives "Hito"; a key with no dot is kept whole.
                val label = MODEL_LABELS[modelKey] ?: modelKey.substringAfter(".").replaceFirstChar { it.uppercase() }
                val icon = MODEL_ICONS[modelKey] ?: Icons.Outlined.Notifications
                val color = MODEL_COLORS[modelKey] ?: Color(0xFF00BCD4)

                // The header key is tied to the group key, so a header keeps its item identity
                // when groups reorder.
                item(key = "group_$modelKey") {
                    GroupHeader(
                        icon = icon,
                        label = label,
                        count = items.size,
                        unread = unread,
                        expanded = expanded,
                        color = color,
                        onClick = { expandedGroups[modelKey] = !expanded },
                    )
                }

                if (expanded) {
                    // Rows are keyed by notification id, so removing one row does not reuse
                    // another row's swipe state.
                    items(items, key = { it.id }) { notif ->
                        // Swiping either way deletes the notification; a tap marks it read and
                        // opens the credac access request or curso grant it is about.
                        val dismissState = rememberSwipeToDismissBoxState(confirmValueChange = { value ->
                            if (value != SwipeToDismissBoxValue.Settled) {
                                // The row is removed locally before dismissNotif runs, so it
                                // vanishes at once whatever the server call does.
                                notificaciones = notificaciones.filter { it.id != notif.id }
                                scope.launch { dismissNotif(notif, notificacionesState) }
                            }
                            value != SwipeToDismissBoxValue.Settled
                        })
                        // An empty background means nothing is drawn behind the row as it slides.
                        SwipeToDismissBox(state = dismissState, backgroundContent = {}) {
                            // Passes both approval holders, which lets the row content set them
                            // and so open the dialogs drawn after the list.
                            NotifSwipeContent(notif, scope, notificacionesState, approvingPendingCursoGrantState, approvingAccessRequestState)
                        }
                    }
                }
            }
        }
    }

    // CREDAC: aprobar acceso
    approvingAccessRequest?.let { req ->
        CredacAccessRequestApproveDialog(
            request = req,
            onClose = { approvingAccessRequest = null },
            onSuccess = {
                approvingAccessRequest = null
                reloadNotificaciones()
            },
        )
    }

    // CREDAC: aprobar cesión pendiente
    approvingPendingCursoGrant?.let { dto ->
        PendingCursoGrantDialog(
            grant = dto,
            onDismiss = { approvingPendingCursoGrant = null },
            onResolved = {
                approvingPendingCursoGrant = null
                reloadNotificaciones()
            },
        )
    }
}

/**
 * Draws a tappable collapsible header: an arrow showing the expanded state, the group icon and
 * label, the item count, and a dot when unread > 0.
 */
@Composable
private fun GroupHeader(
    icon: ImageVector,
    label: String,
    count: Int,
    unread: Int,
    expanded: Boolean,
    color: Color,
    onClick: () -> Unit,
) {
    // The clickable modifier comes after padding, so the touch area excludes the outer 16 dp and 3
    // dp margins.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 3.dp)
            .clickable(onClick = onClick),
        color = Abior.bgElevated,
        shape = RoundedCornerShape(10.dp),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Points down when expanded and right when collapsed; it is tinted with the group
            // colour like the icon.
            Icon(
                imageVector = if (expanded) Icons.Filled.KeyboardArrowDown else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = color,
            )
            Spacer(modifier = Modifier.width(6.dp))
            Icon(
                imageVector = icon, contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = color,
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The label takes all free width, pushing the count and dot to the end of the row.
            Text(
                label,
                modifier = Modifier.weight(1f),
                color = Abior.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                "$count",
                color = Abior.textMuted,
                fontSize = 13.sp,
            )
            // Only the presence of unread items is shown here; the unread number itself is never
            // displayed.
            if (unread > 0) {
                Spacer(modifier = Modifier.width(6.dp))
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(color),
                )
            }
        }
    }
}

/**
 * Draws one notification as a tappable row; unread rows get a faint accent background, an accent
 * icon, brighter text and a small dot, while read rows are muted.
 */
@Composable
internal fun NotifRow(
    notif: NotificacionDto,
    onClick: () -> Unit,
) {
    val icon = TIPO_ICONS[notif.tipoEvento] ?: Icons.Outlined.Notifications

    // The 28 dp start padding indents rows under their group header, and the click area again
    // excludes the padding.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 28.dp, end = 16.dp, top = 2.dp, bottom = 2.dp)
            .clickable(onClick = onClick),
        color = if (notif.leida) Abior.bgElevated else Abior.accentPrimary.copy(alpha = 0.06f),
        shape = RoundedCornerShape(10.dp),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = icon, contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (notif.leida) Abior.textMuted else Abior.accentPrimary,
            )
            Spacer(modifier = Modifier.width(10.dp))
            // A null description shows as empty text; long text is cut to two lines with an
            // ellipsis.
            Text(
                text = notif.descripcion ?: "",
                modifier = Modifier.weight(1f),
                color = if (notif.leida) Abior.textMuted else Abior.textPrimary,
                fontSize = 13.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Repeats the unread state as a dot, alongside the background and colour changes
            // above.
            if (!notif.leida) {
                Spacer(modifier = Modifier.width(6.dp))
                Box(
                    modifier = Modifier
                        .size(6.dp)
                        .clip(CircleShape)
                        .background(Abior.accentPrimary),
                )
            }
        }
    }
}

/**
 * Draws one pending invitation with its sentence, an optional quoted message, and reject and
 * accept buttons; the card itself is not clickable.
 */
@Composable
private fun InvitacionRow(
    inv: InvitacionDto,
    onAceptar: () -> Unit,
    onRechazar: () -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 28.dp, end = 16.dp, top = 2.dp, bottom = 2.dp),
        color = Color(0xFFFF9800).copy(alpha = 0.08f),
        shape = RoundedCornerShape(10.dp),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Outlined.PersonAdd,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color(0xFFFF9800),
                )
                Spacer(modifier = Modifier.width(10.dp))
                // Each part has a fallback. For example, with no inviter name, no emprendimiento
                // name, entidad name "X", no rolDisplay and rol "socio", it reads "Alguien te
                // invito a X como socio".
                Text(
                    "${inv.invitadorNombre ?: "Alguien"} te invito a ${inv.emprendimientoNombre ?: inv.entidadNombre ?: "un emprendimiento"} como ${inv.rolDisplay ?: inv.rol}",
                    modifier = Modifier.weight(1f),
                    color = Abior.textPrimary,
                    fontSize = 13.sp,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Skipped when the message is null, empty or whitespace only.
            if (!inv.mensaje.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(4.dp))
                // The 28 dp start padding equals the 18 dp icon plus the 10 dp spacer, so the
                // message lines up under the sentence text.
                Text(
                    text = "\"${inv.mensaje}\"",
                    modifier = Modifier.padding(start = 28.dp),
                    color = Abior.textMuted,
                    fontSize = 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Right-aligned, so reject sits to the left of accept.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                // Both buttons only call the lambdas they are given; all network work and list
                // updates happen in the caller.
                OutlinedButton(
                    onClick = onRechazar,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = Abior.textMuted),
                    modifier = Modifier.height(32.dp),
                    contentPadding = PaddingValues(horizontal = 12.dp),
                ) {
                    Text(stringResource(R.string.btn_rechazar), fontSize = 12.sp)
                }
                Spacer(modifier = Modifier.width(8.dp))
                Button(
                    onClick = onAceptar,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
                    modifier = Modifier.height(32.dp),
                    contentPadding = PaddingValues(horizontal = 12.dp),
                ) {
                    Text(stringResource(R.string.btn_aceptar), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
