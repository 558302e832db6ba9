/*
 * Shows one event fetched from the backend together with its child reminders, under a top bar that
 * stays visible in every state. A LaunchedEffect keyed on the event id and an external refresh
 * counter loads the event, then that event's reminders, into remembered local state. The body then
 * shows a spinner, an error or not-found message, or a scrollable summary card followed by the
 * reminder list. EventoSummary and RecordatorioRow parse offset timestamps and format them in
 * Mexico City time, falling back to the raw text. Back, add, edit and reminder taps are passed to
 * caller callbacks along with the relevant id.
 */
package art.abior.android.ui.eventos

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Event
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.EventoDto
import art.abior.android.data.model.RecordatorioDto
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Detalle de un evento + lista de recordatorios hijos. */
@Composable
fun EventoDetailScreen(
    eventoId: String,
    /** Bumpea desde afuera para forzar refetch del backend.
     *  Default 0 = comportamiento normal. */
    refreshKey: Int = 0,
    modifier: Modifier = Modifier,
    /** Tap en el logo. */
    onLogoClick: () -> Unit = {},
    onBack: () -> Unit = {},
    onAddRecordatorio: (eventoId: String) -> Unit = {},
    /** Editar el evento desde el menú de opciones. */
    onEdit: (eventoId: String) -> Unit = {},
    /** Tap en row de recordatorio hijo → editar. */
    onEditRecordatorio: (String) -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    val api = remember { ApiClient.api }
    // Null means either still loading or the backend returned no body; isLoading is what tells
    // those two cases apart when the body is chosen below.
    var evento by remember { mutableStateOf<EventoDto?>(null) }
    var recordatorios by remember { mutableStateOf<List<RecordatorioDto>>(emptyList()) }
    // Starts true so the first frame shows the spinner instead of flashing "Evento no encontrado"
    // before the effect has run.
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Re-fetch cuando cambia el eventoId O cuando refreshKey bumpea. Con
    // refreshKey>0 se pide "no-cache" al backend.
    LaunchedEffect(eventoId, refreshKey) {
        // Set again on every restart, so a refreshKey bump hides the stale event behind the
        // spinner until the new response arrives.
        isLoading = true
        try {
            // For example, refreshKey 0 sends no header and any value from 1 up sends "no-cache";
            // the reminder list call always passes null.
            val cacheControl = if (refreshKey > 0) "no-cache" else null
            withContext(Dispatchers.IO) {
                // An unsuccessful response (e.g. 404) has no body, which leaves evento null and the
                // screen shows "Evento no encontrado".
                val e = api.getEvento(eventoId, cacheControl).body()
                evento = e
                if (e != null) {
                    // Reminders are requested only after the event, using the id from the
                    // response. When the event comes back null, recordatorios keeps its earlier
                    // value, but the body never shows it because it stops at the null check.
                    recordatorios = api.listRecordatoriosByEvento(e.id, null)
                }
                // Cleared only after both calls succeed, so a null event with no exception falls
                // through to the "Evento no encontrado" text.
                error = null
            }
        } catch (ex: Exception) {
            // A failure leaves evento at whatever it held before, so this message is shown only
            // when there is no event to display.
            error = ex.message ?: "Error al cargar"
        } finally {
            // Runs on success and on failure alike, so the spinner is always replaced once the
            // effect ends.
            isLoading = false
        }
    }

    // Controls the options dropdown: the MoreVert button opens it and dismissal closes it.
    var menuOpen by remember { mutableStateOf(false) }
    Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        // Detail: SIN NavBar.
        Column(modifier = Modifier.fillMaxSize()) {
            // Sin logo en detail. Title detail = "[icon] [nombre]".
            AbiorTopBar(
                showLogo = false,
                onLogoClick = onLogoClick,
            ) {
                IconButton(onClick = onBack) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Volver",
                        tint = Abior.textPrimary,
                    )
                }
                Icon(
                    imageVector = Icons.Outlined.Event,
                    contentDescription = null,
                    tint = Abior.accentPrimary,
                    modifier = androidx.compose.ui.Modifier.size(20.dp),
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Falls back to "Evento" while loading, when the load fails, or when the alias is
                // blank.
                Text(
                    text = evento?.alias?.takeIf { it.isNotBlank() } ?: "Evento",
                    color = Abior.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = androidx.compose.ui.Modifier.weight(1f),
                )
                // Campana de notificaciones + trailing (ellipsis): menú Editar.
                NotificationBellAuto()
                Box {
                    IconButton(onClick = { menuOpen = true }) {
                        Icon(
                            Icons.Default.MoreVert,
                            contentDescription = "Opciones",
                            tint = Abior.textPrimary,
                        )
                    }
                    // The menu is built from the eventoId parameter rather than the loaded event,
                    // so it works before loading ends; the share text is empty until then.
                    DetailOptionsMenu(
                        expanded = menuOpen,
                        onDismiss = { menuOpen = false },
                        actions = defaultDetailMenuActions(
                            objectId = eventoId,
                            modelName = "evento",
                            shareText = evento?.alias ?: "",
                            onEdit = { onEdit(eventoId) },
                        ),
                    )
                }
            }

        // Returning from the outer Column lambda keeps the top bar above on screen and skips only
        // the content below.
        if (isLoading) {
            Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
            return@Column
        }

        // Copied into a local val so the null check smart-casts, which the delegated var cannot
        // do.
        val e = evento
        if (e == null) {
            Box(Modifier.fillMaxSize(), Alignment.Center) {
                Text(error ?: "Evento no encontrado", color = Abior.textMuted, fontSize = 14.sp)
            }
            return@Column
        }

        // Padding is applied after verticalScroll, so it lies inside the scrolling area and
        // scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
        ) {
            EventoSummary(e)
            Spacer(Modifier.height(24.dp))
            RecordatoriosSection(
                recordatorios = recordatorios,
                onAdd = { onAddRecordatorio(eventoId) },
                onEditRecordatorio = onEditRecordatorio,
            )
            }
        }
    }
}

@Composable
private fun EventoSummary(e: EventoDto) {
    // Times are shown in this fixed zone, not the device zone. For example, an input of 18:00 at
    // offset +00:00 shows as 12:00 while the zone's offset is −06:00.
    val cdmx = remember { ZoneId.of("America/Mexico_City") }
    val fmt = remember { DateTimeFormatter.ofPattern("EEE d 'de' MMMM, HH:mm", Locale("es")) }
    // Si la fecha no parsea se muestra el texto tal cual.
    val ini = remember(e.fechaInicio) {
        // runCatching absorbs parse failures; getOrNull then returns null and the elvis shows the
        // backend string unchanged.
        runCatching { OffsetDateTime.parse(e.fechaInicio).atZoneSameInstant(cdmx).format(fmt) }
            .getOrNull() ?: e.fechaInicio
    }
    // Only the hour and minute of the end are shown, so an end on a different day does not show
    // its date.
    val fin = remember(e.fechaFin) {
        runCatching {
            OffsetDateTime.parse(e.fechaFin).atZoneSameInstant(cdmx).format(
                DateTimeFormatter.ofPattern("HH:mm", Locale("es"))
            )
        }.getOrNull() ?: e.fechaFin
    }
    // The start and end rows always appear; every other row appears only when its text is
    // non-blank, each with its own spacer in front.
    Surface(shape = RoundedCornerShape(12.dp), color = Abior.bgElevated) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            DetailRow("Inicio", ini)
            Spacer(Modifier.height(8.dp))
            DetailRow("Fin", fin)
            if (e.lugar.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                DetailRow("Lugar", e.lugar)
            }
            if (e.asistentesExternos.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                DetailRow("Asistentes externos", e.asistentesExternos)
            }
            // The only nullable field here, which is why it uses isNullOrBlank instead of
            // isNotBlank.
            if (!e.emprendimientoAlias.isNullOrBlank()) {
                Spacer(Modifier.height(8.dp))
                DetailRow("Emprendimiento", e.emprendimientoAlias)
            }
            if (e.descBreve.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                DetailRow("Descripcion", e.descBreve)
            }
            // The long description has no label and sits after a larger gap than the labelled
            // rows.
            if (e.desc.isNotBlank()) {
                Spacer(Modifier.height(12.dp))
                Text(e.desc, color = Abior.textSecondary, fontSize = 14.sp)
            }
        }
    }
}

/**
 * Stacks a small muted label above its value, and every field in the summary card uses it.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Column {
        Text(label, color = Abior.textMuted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(2.dp))
        Text(value, color = Abior.textPrimary, fontSize = 14.sp)
    }
}

@Composable
private fun RecordatoriosSection(
    recordatorios: List<RecordatorioDto>,
    onAdd: () -> Unit,
    onEditRecordatorio: (String) -> Unit,
) {
    // The header count is the size of the list passed in, so it reads 0 until a load fills the
    // list.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Outlined.NotificationsActive, null, Modifier.size(20.dp), tint = Abior.accentPrimary)
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Recordatorios (${recordatorios.size})",
            color = Abior.textPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f),
        )
        FilledTonalButton(onClick = onAdd) {
            Icon(Icons.Filled.Add, null, Modifier.size(16.dp))
            Spacer(Modifier.width(4.dp))
            Text("Agregar")
        }
    }
    Spacer(Modifier.height(12.dp))
    // An empty list shows a hint pointing at the Agregar button instead of rows.
    if (recordatorios.isEmpty()) {
        Text(
            text = "Sin recordatorios. Toca 'Agregar' para crear uno.",
            color = Abior.textMuted,
            fontSize = 13.sp,
            modifier = Modifier.padding(vertical = 12.dp),
        )
    } else {
        Column {
            // Rows are drawn in list order with no keys; a spacer follows every row, including the
            // last one.
            recordatorios.forEach { r ->
                RecordatorioRow(r, onClick = { onEditRecordatorio(r.id) })
                // This gap sits after each row, so the list ends with an 8.dp gap of its own.
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

@Composable
private fun RecordatorioRow(r: RecordatorioDto, onClick: () -> Unit) {
    val cdmx = remember { ZoneId.of("America/Mexico_City") }
    val fmt = remember { DateTimeFormatter.ofPattern("EEE d/MMM HH:mm", Locale("es")) }
    // Recomputed only when fechaHora changes. Unparseable text is shown as it is, just as in
    // EventoSummary.
    val fecha = remember(r.fechaHora) {
        runCatching { OffsetDateTime.parse(r.fechaHora).atZoneSameInstant(cdmx).format(fmt) }
            .getOrNull() ?: r.fechaHora
    }

    // The whole card is clickable, and the caller turns a tap into an edit of this reminder's id.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        shape = RoundedCornerShape(10.dp),
        color = Abior.bgElevated,
    ) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Outlined.NotificationsActive,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (r.disparado) Abior.textMuted else Abior.accentPrimary,
            )
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                // A blank alias falls back to the generic "Recordatorio" label.
                Text(
                    text = r.alias.ifBlank { "Recordatorio" },
                    color = Abior.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(fecha, color = Abior.textMuted, fontSize = 12.sp)
            }
            if (r.disparado) {
                Text("✓", color = Color(0xFF4CAF50), fontSize = 14.sp)
            }
        }
    }
}
