/*
 * Draws a Gantt chart of tasks in Compose, with a table on the left and a timeline canvas on the
 * right, plus a list of unscheduled tasks below. GanttView computes the visible rows with
 * buildRows, the date window with computeRange, and which tasks have no usable dates, then renders
 * a header and one GanttRowRendered per row. Every row and the header attach the same ScrollState,
 * so the table and the timeline pan together. Zoom level and the set of expanded parent ids are
 * saveable state, and changing either triggers a recompute. All date strings go through parseDate,
 * which maps them to calendar days in the Mexico City zone.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.TareaDto
import art.abior.android.ui.tasks.statusColor
import art.abior.android.ui.tasks.statusLabel
import art.abior.android.ui.theme.Abior
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

/**
 * Vista diagrama de gantt.
 *
 * Layout: tabla izquierda (alias/inicio/fin/asignado) + timeline derecho, ambos
 * dentro del mismo scroll horizontal.
 *
 * Indicadores opcionales:
 *   - Fecha activacion: triangulo naranja sobre el dia
 *   - Fecha limite:     rombo morado con borde blanco
 *   - Linea "hoy":      vertical roja tenue
 *
 * Progreso: barra de color segun status.
 *
 * Jerarquia: padres expandibles con chevron inline.
 */

// ─── Constantes ───────────────────────────────────────────────────────────────

private val CDMX_ZONE   = ZoneId.of("America/Mexico_City")
/**
 * Formatter for the timeline tick labels in the header. It uses Spanish month abbreviations, so
 * labels read as day number plus short month.
 */
private val DAY_LABEL_FMT = DateTimeFormatter.ofPattern("d MMM", Locale("es"))
/**
 * Formatter for the start and end columns of the side table, applied through formatDateShort.
 */
private val SHORT_DATE_FMT = DateTimeFormatter.ofPattern("d MMM", Locale("es"))

/** Ancho dedicado a la tabla lateral izquierda (alias, fechas y asignado). */
private val TABLE_WIDTH: Dp = 280.dp

/** Ancho de cada columna de fecha dentro de la tabla lateral. */
private val COL_DATE_WIDTH: Dp = 48.dp

/** Ancho de la columna de avatar. */
private val COL_ASSIGN_WIDTH: Dp = 36.dp

/**
 * Fixed height for each row, so the table cell and the timeline canvas beside it line up. The
 * canvas centres its bar at half of this height.
 */
private val ROW_HEIGHT: Dp = 56.dp
/**
 * Bar thickness, converted to pixels inside GanttRowCanvas and used to place the bar, the parent
 * halo and the activation triangle.
 */
private val BAR_HEIGHT: Dp = 18.dp

// ─── Composable principal ─────────────────────────────────────────────────────

@Composable
fun GanttView(
    tareas: List<TareaDto>,
    onTareaClick: (String) -> Unit,
) {
    // One ScrollState is shared by the header and every row through horizontalScroll. Scrolling
    // any of them moves them all by the same offset.
    val hScroll = rememberScrollState()

    // Zoom starts at SEMANA and is kept across recreation. Changing it alters dayWidth and
    // therefore timelineWidth and every x position on the canvas.
    var zoom by rememberSaveable { mutableStateOf(GanttZoom.SEMANA) }
    // Holds the ids of expanded parents. It starts empty, so every parent starts collapsed and
    // only root rows are shown.
    var expandedIds by rememberSaveable { mutableStateOf(setOf<String>()) }

    // Rows are rebuilt only when the task list or the expansion set changes, not when zoom
    // changes.
    val rows = remember(tareas, expandedIds) { buildRows(tareas, expandedIds) }
    // The date window depends only on the task list, so "today" inside computeRange is captured
    // when the list last changed.
    val range = remember(tareas) { computeRange(tareas) }
    val minDate = range.first
    val maxDate = range.second
    // Inclusive day count between the window ends, with a floor of 7. For example, epoch days 100
    // to 114 give 14 + 1 = 15 days.
    val totalDays = ((maxDate.toEpochDay() - minDate.toEpochDay()).toInt() + 1)
        .coerceAtLeast(7)
    // Timeline width is dayWidth in dp times the day count. For example, a dayWidth of 20 over 15
    // days gives 300dp.
    val timelineWidth = (zoom.dayWidth * totalDays).dp
    // Today is taken in the Mexico City zone rather than the device zone, so it matches how
    // parseDate maps timestamps.
    val today = LocalDate.now(CDMX_ZONE)

    // Tareas sin fecha de inicio, fin ni limite
    val unscheduled = remember(tareas) {
        // Only fechaInicio, fechaFin and fechaLimite are checked here; createdAt is ignored.
        // buildRows tests the same strings for blankness instead of parsing them. A task with a
        // non-blank date that fails to parse therefore passes buildRows and is also listed here.
        tareas.filter { parseDate(it.fechaInicio) == null && parseDate(it.fechaFin) == null && parseDate(it.fechaLimite) == null }
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Zoom toggle
        GanttZoomToggle(zoom = zoom, onChange = { zoom = it })

        // Encabezado: tabla y timeline comparten el scroll horizontal de las filas.
        Row(
            modifier = Modifier
                .horizontalScroll(hScroll)
                .background(Abior.bgElevated)
                .height(36.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tabla: encabezados en linea
            Row(
                modifier = Modifier
                    .width(TABLE_WIDTH)
                    .fillMaxHeight()
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // These header widths mirror the row table columns. After 16dp of padding, the
                // weighted title gets 280 - 16 - 48 - 48 - 36 = 132dp.
                Text("Tarea",
                    color = Abior.textMuted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                Text("Inicio",
                    color = Abior.textMuted, fontSize = 10.sp,
                    modifier = Modifier.width(COL_DATE_WIDTH),
                )
                Text("Fin",
                    color = Abior.textMuted, fontSize = 10.sp,
                    modifier = Modifier.width(COL_DATE_WIDTH),
                )
                Text("Asig.",
                    color = Abior.textMuted, fontSize = 10.sp,
                    modifier = Modifier.width(COL_ASSIGN_WIDTH),
                )
            }

            // Timeline header
            Box(
                modifier = Modifier
                    .width(timelineWidth)
                    .fillMaxHeight(),
                contentAlignment = Alignment.TopStart,
            ) {
                // Tick labels spaced by zoom level
                var i = 0
                // Each label is stacked in the same TopStart Box and pushed right by a start
                // padding of i times dayWidth. Labels appear every tickEveryDays days; for
                // example, with 7 and 10 they sit at 0, 70 and 140dp.
                while (i < totalDays) {
                    val labelDate = minDate.plusDays(i.toLong())
                    val s = labelDate.format(DAY_LABEL_FMT)
                    // Label width is one tick interval, but never under 40dp, so short intervals
                    // still leave room for the text.
                    val w = (zoom.tickEveryDays * zoom.dayWidth).dp.coerceAtLeast(40.dp)
                    Text(
                        text = s,
                        color = Abior.textMuted, fontSize = 10.sp,
                        modifier = Modifier
                            .padding(start = (i * zoom.dayWidth).dp, top = 10.dp)
                            .width(w),
                    )
                    i += zoom.tickEveryDays
                }
            }
        }

        // Rows
        Column {
            // Each row gets its own Row with the shared scroll. The toggle callback adds an absent
            // id to expandedIds or removes a present one, which re-runs buildRows.
            rows.forEach { row ->
                GanttRowRendered(
                    row = row,
                    minDate = minDate,
                    totalDays = totalDays,
                    dayWidthPx = zoom.dayWidth,
                    timelineWidth = timelineWidth,
                    today = today,
                    hScroll = hScroll,
                    onToggleExpand = { id ->
                        expandedIds = if (id in expandedIds) expandedIds - id else expandedIds + id
                    },
                    onTareaClick = onTareaClick,
                )
            }

            // Unscheduled tasks go after all rows and outside the shared horizontal scroll, so
            // they stay put when the timeline pans.
            if (unscheduled.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))
                UnscheduledSection(tareas = unscheduled, onTareaClick = onTareaClick)
            }
        }
    }
}

// ─── Zoom toggle ──────────────────────────────────────────────────────────────

@Composable
private fun GanttZoomToggle(zoom: GanttZoom, onChange: (GanttZoom) -> Unit) {
    // Pill-shaped segmented control showing one chip per zoom level.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(Abior.bgElevated)
            .padding(2.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Chips follow the declaration order of GanttZoom. A tap reports the chosen level to the
        // caller, which stores it as the new zoom.
        GanttZoom.values().forEach { item ->
            val selected = item == zoom
            Text(
                item.label,
                modifier = Modifier
                    .clip(RoundedCornerShape(18.dp))
                    .background(if (selected) Abior.accentPrimary else Color.Transparent)
                    .clickable { onChange(item) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                color = if (selected) Abior.bgPrimary else Abior.textMuted,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

// ─── Row ──────────────────────────────────────────────────────────────────────

@Composable
private fun GanttRowRendered(
    row: GanttRow,
    minDate: LocalDate,
    totalDays: Int,
    dayWidthPx: Int,
    timelineWidth: Dp,
    today: LocalDate,
    hScroll: ScrollState,
    onToggleExpand: (String) -> Unit,
    onTareaClick: (String) -> Unit,
) {
    val t = row.tarea
    val sc = statusColor(t.status)
    val isParent = row.hasChildren
    // Parent rows get a translucent elevated background so groups stand out from their children.
    val bg = if (isParent) Abior.bgElevated.copy(alpha = 0.6f) else Color.Transparent

    // This row scrolls with the shared hScroll, so the table cells move off screen together with
    // the timeline when panned.
    Row(
        modifier = Modifier
            .horizontalScroll(hScroll)
            .height(ROW_HEIGHT)
            .background(bg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // ── Columna tabla: alias + fechas + asignado ────────────────────────
        Row(
            modifier = Modifier
                .width(TABLE_WIDTH)
                .fillMaxHeight()
                .clickable { onTareaClick(t.id) }
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Indent por nivel
            Spacer(Modifier.width((row.depth * 10).dp))

            // Chevron para padres, espacio vacio para hijos
            if (isParent) {
                // The chevron has its own clickable, which takes the tap before the surrounding
                // table cell. Tapping it toggles expansion instead of opening the task.
                Icon(
                    imageVector = if (row.isExpanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
                    contentDescription = if (row.isExpanded) "Colapsar" else "Expandir",
                    modifier = Modifier
                        .size(16.dp)
                        .clickable { onToggleExpand(t.id) },
                    tint = Abior.textMuted,
                )
                Spacer(Modifier.width(4.dp))
            } else if (row.depth > 0) {
                // A child without a chevron gets 20dp, the 16dp icon plus the 4dp gap. Its alias
                // then lines up with the text of parents at the same depth.
                Spacer(Modifier.width(20.dp))
            }

            // Alias
            Text(
                t.alias,
                modifier = Modifier.weight(1f),
                color = Abior.textPrimary,
                fontSize = 12.sp,
                fontWeight = if (isParent) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                lineHeight = 14.sp,
            )

            // Fecha inicio
            Text(
                text = formatDateShort(t.fechaInicio),
                modifier = Modifier.width(COL_DATE_WIDTH),
                color = Abior.textMuted, fontSize = 10.sp,
                maxLines = 1,
            )
            // Fecha fin
            Text(
                text = formatDateShort(t.fechaFin),
                modifier = Modifier.width(COL_DATE_WIDTH),
                color = Abior.textMuted, fontSize = 10.sp,
                maxLines = 1,
            )
            // Asignado: iniciales o icono
            Box(
                modifier = Modifier.width(COL_ASSIGN_WIDTH),
                contentAlignment = Alignment.CenterStart,
            ) {
                // A non-blank assignee name shows initials in a circle tinted with the status
                // colour. A missing name shows a faded person icon.
                val nombre = t.asignadoANombre
                if (!nombre.isNullOrBlank()) {
                    Surface(
                        modifier = Modifier.size(20.dp),
                        shape = CircleShape,
                        color = sc.copy(alpha = 0.25f),
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(initials(nombre),
                                color = sc, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                } else {
                    Icon(Icons.Outlined.Person, contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = Abior.textMuted.copy(alpha = 0.3f))
                }
            }
        }

        // ── Columna timeline: Canvas + barra ─────────────────────────────
        Box(
            modifier = Modifier
                .width(timelineWidth)
                .fillMaxHeight(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The canvas fills the timeline box, whose width is the full timeline, so canvas x = 0
            // is the first day of the window.
            GanttRowCanvas(
                tarea = t,
                minDate = minDate,
                dayWidthPx = dayWidthPx,
                today = today,
                statusColor = sc,
                isParent = isParent,
                onClick = { onTareaClick(t.id) },
            )
        }
    }
}

// ─── Canvas + barra + indicadores ────────────────────────────────────────────

@Composable
private fun GanttRowCanvas(
    tarea: TareaDto,
    minDate: LocalDate,
    dayWidthPx: Int,
    today: LocalDate,
    statusColor: Color,
    isParent: Boolean,
    onClick: () -> Unit,
) {
    // dayWidthPx arrives in dp units and is converted here to real pixels. All canvas x math
    // multiplies whole day offsets by this value.
    val density = LocalDensity.current
    val barHeightPx = with(density) { BAR_HEIGHT.toPx() }
    val dayWidthFloat = with(density) { dayWidthPx.dp.toPx() }
    val ini = parseDate(tarea.fechaInicio)
    val fin = parseDate(tarea.fechaFin)
    val lim = parseDate(tarea.fechaLimite)
    val act = parseDate(tarea.fechaActivacion)
    // Creation date is parsed only as a last-resort start for the bar.
    val crea = parseDate(tarea.createdAt)

    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .clickable(onClick = onClick),
    ) {
        val s = this
        val midY = s.size.height / 2f

        // Linea "hoy" vertical tenue
        val daysToToday = ChronoUnit.DAYS.between(minDate, today).toFloat()
        // The today line sits at the left edge of today's column. It is skipped when today falls
        // before the window or past the canvas width.
        if (daysToToday >= 0f && daysToToday * dayWidthFloat <= s.size.width) {
            s.drawLine(
                color = Color(0xFFE53935).copy(alpha = 0.55f),
                start = Offset(daysToToday * dayWidthFloat, 0f),
                end = Offset(daysToToday * dayWidthFloat, s.size.height),
                strokeWidth = 1.5f,
            )
        }

        // Rango de barra
        val barEnd = fin ?: lim ?: ini?.plusDays(1)
        // End falls back from fin to lim to the day after ini; start falls back from ini to act to
        // crea to the day before the end. For example, with only a limit and a parseable
        // createdAt, the bar runs from creation to the limit.
        val barStart = ini ?: act ?: crea ?: barEnd?.minusDays(1)

        if (barStart != null && barEnd != null) {
            // If the start lands after the end, the start is moved to the day before the end,
            // giving a two-day bar.
            val e = if (barStart.isAfter(barEnd)) barEnd.minusDays(1) else barStart
            val endD = barEnd
            if (!endD.isBefore(e)) {
                // x0 is the left edge of the start day, and x1 is the right edge of the end day
                // because of the +1. For example, start offset 3, end offset 5 and 20px days give
                // x0 = 60, x1 = 120 and a width of 60.
                val x0 = ChronoUnit.DAYS.between(minDate, e).toFloat() * dayWidthFloat
                val x1 = (ChronoUnit.DAYS.between(minDate, endD) + 1).toFloat() * dayWidthFloat
                // Width is at least 8px, so a bar stays visible even at tight zoom levels.
                val barWidth = (x1 - x0).coerceAtLeast(8f)

                // Fondo semi-transparente
                if (isParent) {
                    // Parents get a faint halo that extends 4px above and below the bar, drawn
                    // before the bar so it stays behind it.
                    s.drawRect(
                        color = statusColor.copy(alpha = 0.15f),
                        topLeft = Offset(x0, midY - barHeightPx / 2f - 4f),
                        size = Size(barWidth, barHeightPx + 8f),
                    )
                }

                // Progreso
                val progressFraction = progressForStatus(tarea.status)
                // Fondo relleno
                s.drawRoundRect(
                    color = statusColor.copy(alpha = if (isParent) 0.65f else 0.85f),
                    topLeft = Offset(x0, midY - barHeightPx / 2f),
                    size = Size(barWidth, barHeightPx),
                    cornerRadius = CornerRadius(4f),
                )
                // Borde completo
                s.drawRoundRect(
                    color = statusColor,
                    topLeft = Offset(x0, midY - barHeightPx / 2f),
                    size = Size(barWidth, barHeightPx),
                    cornerRadius = CornerRadius(4f),
                    style = Stroke(width = 1.5f),
                )
                // Relleno de avance
                if (progressFraction > 0f) {
                    // The progress fill is a square-cornered rect of full status colour from the
                    // bar's left edge. For example, a fraction of 0.5 on a 60px bar fills 30px.
                    s.drawRect(
                        color = statusColor,
                        topLeft = Offset(x0, midY - barHeightPx / 2f),
                        size = Size(barWidth * progressFraction, barHeightPx),
                    )
                }
            }
        }

        // Triangulo activacion (naranja) — si difiere de fechaInicio
        if (act != null && act != ini) {
            // Small upward triangle whose tip touches the bar's bottom edge at the left edge of
            // the activation day. Its base is 10px wide and 8px lower.
            val x = ChronoUnit.DAYS.between(minDate, act).toFloat() * dayWidthFloat
            val tri = Path().apply {
                moveTo(x, midY + barHeightPx / 2f)
                lineTo(x - 5f, midY + barHeightPx / 2f + 8f)
                lineTo(x + 5f, midY + barHeightPx / 2f + 8f)
                close()
            }
            s.drawPath(path = tri, color = Color(0xFFFF9800))
        }

        // Rombo limite (morado) — si difiere de fechaFin
        if (lim != null && lim != fin) {
            // The diamond is centred in the limit day's column by the +0.5. It is 12px wide and
            // 16px tall, and it is drawn only when the limit differs from the end date.
            val x = (ChronoUnit.DAYS.between(minDate, lim) + 0.5f) * dayWidthFloat
            val diamond = Path().apply {
                moveTo(x, midY - 8f)
                lineTo(x + 6f, midY)
                lineTo(x, midY + 8f)
                lineTo(x - 6f, midY)
                close()
            }
            s.drawPath(path = diamond, color = Color(0xFFAB47BC))
            // Borde blanco
            s.drawPath(path = diamond, color = Color.White, style = Stroke(width = 1f))
        }
    }
}

// ─── Seccion tareas sin programar ────────────────────────────────────────────

@Composable
private fun UnscheduledSection(tareas: List<TareaDto>, onTareaClick: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The header shows the count of unscheduled tasks. Each row below opens its task on tap
        // and shows a status dot, the alias and the status label.
        Text("Sin programar (${tareas.size})",
            color = Abior.textMuted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(start = 10.dp, top = 4.dp, bottom = 4.dp),
        )
        tareas.forEach { t ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(6.dp))
                    .background(Abior.bgElevated.copy(alpha = 0.4f))
                    .clickable { onTareaClick(t.id) }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(6.dp)
                        .clip(CircleShape)
                        .background(statusColor(t.status)),
                )
                Spacer(Modifier.width(8.dp))
                Text(t.alias,
                    modifier = Modifier.weight(1f),
                    color = Abior.textPrimary, fontSize = 12.sp,
                    maxLines = 1,
                )
                Text(statusLabel(t.status),
                    color = statusColor(t.status), fontSize = 10.sp,
                )
            }
        }
    }
}

// ─── Helpers ──────────────────────────────────────────────────────────────────

private fun buildRows(tareas: List<TareaDto>, expanded: Set<String>): List<GanttRow> {
    // Tasks are grouped by parent id; the null key holds the roots. A task whose tareaPadre
    // matches no id in the list is never reached by the walk.
    val childrenMap = tareas.groupBy { it.tareaPadre }
    // Siblings are ordered by orden, with missing orden counted as 0, and ties are broken by
    // alias.
    val roots = childrenMap[null].orEmpty().sortedWith(compareBy({ it.orden ?: 0 }, { it.alias }))
    val out = mutableListOf<GanttRow>()

    fun walk(t: TareaDto, depth: Int) {
        val children = childrenMap[t.id].orEmpty().sortedWith(compareBy({ it.orden ?: 0 }, { it.alias }))
        // A task counts as dated if any of the four date strings is non-blank, whether or not it
        // parses. A task with no dates and no children is dropped.
        val hasFechas = listOf(t.fechaInicio, t.fechaFin, t.fechaLimite, t.fechaActivacion).any { !it.isNullOrBlank() }
        if (!hasFechas && children.isEmpty()) return

        out.add(GanttRow(
            tarea = t,
            depth = depth,
            hasChildren = children.isNotEmpty(),
            isExpanded = t.id in expanded,
        ))
        // Children are visited only when the parent id is in the expanded set. Depth grows by one
        // per level and drives the 10dp-per-level indent.
        if (t.id in expanded) {
            children.forEach { walk(it, depth + 1) }
        }
    }

    roots.forEach { walk(it, 0) }
    return out
}

/**
 * Returns the first and last day of the window from all parsed dates, with 2 days of padding on
 * each side. With no dates at all, it uses 7 days before today to 21 days after.
 */
private fun computeRange(tareas: List<TareaDto>): Pair<LocalDate, LocalDate> {
    val today = LocalDate.now(CDMX_ZONE)
    val dates = tareas.flatMap { t ->
        listOfNotNull(
            parseDate(t.fechaInicio),
            parseDate(t.fechaFin),
            parseDate(t.fechaLimite),
            parseDate(t.fechaActivacion),
            parseDate(t.createdAt),
        )
    }
    val min = dates.minOrNull()?.minusDays(2) ?: today.minusDays(7)
    val max = dates.maxOrNull()?.plusDays(2) ?: today.plusDays(21)
    val days = ChronoUnit.DAYS.between(min, max)
    // Windows under 14 days are stretched to exactly 14 days after the start. For example, dates
    // spanning 3 days pad to 7 days and then become min to min + 14.
    return if (days < 14L) min to min.plusDays(14) else min to max
}

/**
 * Tries a full ISO timestamp with offset first and converts it to the Mexico City calendar day, so
 * a time shortly after midnight UTC lands on the previous day there. Next it tries a plain ISO
 * date. Anything else, including null, yields null.
 */
internal fun parseDate(s: String?): LocalDate? {
    if (s == null) return null
    return try {
        OffsetDateTime.parse(s).atZoneSameInstant(CDMX_ZONE).toLocalDate()
    } catch (_: Exception) {
        try { LocalDate.parse(s) } catch (_: Exception) { null }
    }
}

/**
 * Returns an empty string for null or unparseable input, so the table cell stays blank.
 */
private fun formatDateShort(s: String?): String {
    val d = parseDate(s) ?: return ""
    return d.format(SHORT_DATE_FMT)
}

/**
 * Splits on spaces and tabs. One word gives its first two letters in upper case; two or more give
 * the first letter of each of the first two words. An empty result gives "?".
 */
private fun initials(name: String): String {
    val parts = name.trim().split(' ', '\t').filter { it.isNotBlank() }
    return when (parts.size) {
        0 -> "?"
        1 -> parts[0].take(2).uppercase()
        else -> "${parts[0].first()}${parts[1].first()}".uppercase()
    }
}

/**
 * Maps a status string to the filled share of the bar. Null or any unlisted status gives 0, so no
 * progress fill is drawn.
 */
private fun progressForStatus(status: String?): Float = when (status) {
    "terminado" -> 1f
    "para_revision" -> 0.9f
    "para_reestructurar" -> 0.4f
    "en_proceso" -> 0.5f
    "con_impedimento" -> 0.25f
    "pausado" -> 0.25f
    else -> 0f
}

// Fecha de activacion: siempre null.
private val TareaDto.fechaActivacion: String?
    get() = null
