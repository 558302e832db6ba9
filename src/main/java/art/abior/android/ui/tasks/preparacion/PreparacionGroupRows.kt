/*
 * Draws the compact pieces of a preparation dashboard: a period header with a status title, metric
 * chips and warnings; a column header row for a fixed-width table; and a header for each gafete
 * group, with a capacity bar and a capacity editor dialog. The alertaGlobal string picks both the
 * header's border colour and its title text, and any unrecognised value falls into the green
 * "should suffice" case. Every hour value is shown through fmt, so whole numbers appear without
 * decimals. Each group header keeps its own showEditor flag and passes the dialog a dismiss lambda
 * that clears that flag, along with the caller's save callback.
 */
package art.abior.android.ui.tasks.preparacion

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.outlined.Business
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.model.CapacidadGafeteDto
import art.abior.android.data.model.GafeteDto
import art.abior.android.data.model.PreparacionDashboardDto
import art.abior.android.data.model.PreparacionPorGafeteDto
import art.abior.android.ui.theme.Abior

/**
 * Header de período:
 *   - título destacado: "4 h/día deberían bastar" / "Necesitas N h/día..."
 *   - rango de fecha
 *   - chips de métricas (capacidad, demanda, eventos, déficit)
 *   - advertencias en lista
 */
@Composable
fun HeaderMetricasCompacto(d: PreparacionDashboardDto) {
    // "deficit" and "sin_capacidad" share the same red, and any other string, including null or a
    // misspelled one, gives green; the colour is used only at 30% alpha for the border.
    val alertaColor = when (d.alertaGlobal) {
        "apretado"      -> Color(0xFFFF9800)
        "deficit"       -> Color(0xFFE53935)
        "sin_capacidad" -> Color(0xFFE53935)
        else            -> Color(0xFF4CAF50)
    }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
        border = BorderStroke(1.dp, alertaColor.copy(alpha = 0.3f)),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                text = tituloHeader(d),
                color = Abior.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = "Período ${d.rango.desde} → ${d.rango.hasta}",
                color = Abior.textMuted,
                fontSize = 11.sp,
            )
            Spacer(Modifier.height(6.dp))
            // Horizontal scrolling lets the three or four chips run past a narrow screen instead
            // of wrapping or being clipped.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                MetricaChipMini("Capacidad", "${fmt(d.capacidadDisponibleH)}h")
                MetricaChipMini("Demanda", "${fmt(d.demandaTotalH)}h")
                MetricaChipMini("Eventos", "${fmt(d.eventosHPeriodo)}h")
                // The deficit chip appears only when deficitH is strictly positive, so a zero or
                // negative deficit hides it.
                if (d.deficitH > 0) MetricaChipMini("Déficit", "${fmt(d.deficitH)}h", color = Color(0xFFE53935))
            }
            // The spacer is added only together with the warning lines, so an empty list leaves no
            // blank gap under the chips.
            if (d.advertencias.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                d.advertencias.forEach { adv ->
                    Text("• $adv", color = Color(0xFF8B5A00), fontSize = 11.sp)
                }
            }
        }
    }
}

/**
 * Its keys must match those in alertaGlobal's colour mapping; "sin_capacidad" is the only branch
 * that shows no hour figure, and unknown values get the reassuring title.
 */
private fun tituloHeader(d: PreparacionDashboardDto): String = when (d.alertaGlobal) {
    "deficit"       -> "Necesitas ${fmt(d.horasPorDiaNecesarias)} h/día para entregar a tiempo"
    "apretado"      -> "Agenda apretada: ${fmt(d.horasPorDiaNecesarias)} h/día"
    "sin_capacidad" -> "Sin capacidad configurada"
    else            -> "${fmt(d.horasPorDiaNecesarias)} h/día deberían bastar"
}

@Composable
private fun MetricaChipMini(label: String, value: String, color: Color = Abior.textPrimary) {
    Surface(shape = RoundedCornerShape(6.dp), color = Abior.bgPrimary) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("$label:", color = Abior.textMuted, fontSize = 10.sp)
            Spacer(Modifier.width(4.dp))
            Text(value, color = color, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Header de columnas con los mismos anchos que las celdas.
 */
@Composable
fun TablaColumnasHeader() {
    Row(
        modifier = Modifier
            .width(TABLE_WIDTH)
            .height(26.dp)
            .background(Abior.bgElevated.copy(alpha = 0.4f)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HeaderCol("alias", COL_ALIAS, TextAlign.Start, paddingStart = 6.dp)
        HeaderCol("est h", COL_NUM, TextAlign.Center)
        HeaderCol("lím h", COL_NUM, TextAlign.Center)
        HeaderCol("inicio", COL_DATETIME, TextAlign.Center)
        HeaderCol("fin", COL_DATETIME, TextAlign.Center)
        HeaderCol("límite", COL_DATE, TextAlign.Center)
        // The empty box reserves the check column's width, so the header stays as wide as the
        // table rows.
        Box(Modifier.width(COL_CHECK)) {}
    }
}

@Composable
private fun HeaderCol(label: String, width: Dp, align: TextAlign, paddingStart: Dp = 0.dp) {
    // Only Start and End align to an edge; Center and every other TextAlign value are centred in
    // the column.
    val boxAlignment = when (align) {
        TextAlign.Start -> Alignment.CenterStart
        TextAlign.End   -> Alignment.CenterEnd
        else            -> Alignment.Center
    }
    Box(
        modifier = Modifier
            .width(width)
            .fillMaxHeight()
            .padding(start = paddingStart),
        contentAlignment = boxAlignment,
    ) {
        Text(
            text = label.uppercase(),
            color = Abior.textMuted,
            fontSize = 9.sp,
            letterSpacing = 0.6.sp,
        )
    }
}

/**
 * Header de grupo por gafete:
 *   - Icono (Business / Person)
 *   - Texto nombre
 *   - Conteo total "N tareas"
 *   - Progress bar de capacidad (si hay carga del período)
 *   - Label "Xh disponibles – Yh usadas = Zh libres" + botón ✏️
 */
@Composable
fun GrupoHeaderGafete(
    gafete: GafeteDto,
    tareaCount: Int,
    carga: PreparacionPorGafeteDto? = null,
    capacidadActual: CapacidadGafeteDto? = null,
    onCapacidadSaved: () -> Unit = {},
) {
    // Personal gafetes are always titled "Personal"; otherwise the first non-null of
    // emprendimientoAlias, entidadAlias and userNombre is used, and when all are null the id is
    // cut to its first 8 characters (an id shorter than 8 is kept whole).
    val titulo = if (gafete.isPersonal) "Personal"
    else gafete.emprendimientoAlias ?: gafete.entidadAlias ?: gafete.userNombre ?: gafete.id.take(8)
    val icono: ImageVector = if (gafete.isPersonal) Icons.Outlined.Person else Icons.Outlined.Business

    // The flag is remembered by position in this header's composition, so it survives
    // recompositions and is false again when the header leaves and re-enters composition.
    var showEditor by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 4.dp)
            .background(Abior.accentPrimary.copy(alpha = 0.08f), RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = icono,
                contentDescription = null,
                tint = Abior.accentPrimary,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = titulo,
                color = Abior.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            // A count of zero shows a dash; any other count, including 1, uses the plural
            // "tareas".
            Text(
                text = if (tareaCount == 0) "—" else "$tareaCount tareas",
                color = Abior.textMuted,
                fontSize = 11.sp,
            )
        }

        // Without carga there is no bar, no hours label and no edit button, so the editor dialog
        // cannot be opened from this header.
        if (carga != null) {
            Spacer(Modifier.height(6.dp))
            CapacityProgressBar(percentageUsed = carga.porcentajeUso)
            Spacer(Modifier.height(2.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // All three figures come from carga and are only formatted here; the subtraction
                // shown is not recomputed or checked locally.
                val text = "${fmt(carga.capacidadHDisponible)}h disponibles – " +
                    "${fmt(carga.tiempoHUsado)}h usadas = ${fmt(carga.tiempoHLibre)}h libres"
                Text(
                    text = text,
                    color = Abior.textMuted,
                    fontSize = 10.sp,
                    modifier = Modifier.weight(1f, fill = false),
                )
                Spacer(Modifier.width(4.dp))
                IconButton(onClick = { showEditor = true }, modifier = Modifier.size(20.dp)) {
                    Icon(
                        Icons.Filled.Edit,
                        contentDescription = "Editar capacidad",
                        tint = Abior.textMuted,
                        modifier = Modifier.size(14.dp),
                    )
                }
            }
        }
    }

    if (showEditor) {
        // Arguments are positional: gafete id, the computed title, the current capacity (which may
        // be null), a dismiss lambda that hides the dialog, and the caller's save callback.
        CapacidadEditorDialog(
            gafete.id,
            titulo,
            capacidadActual,
            { showEditor = false },
            onCapacidadSaved,
        )
    }
}

@Composable
private fun CapacityProgressBar(percentageUsed: Double) {
    // The percentage is clamped and scaled to a fraction: 45.0 gives 0.45 and 120.0 gives 1.2,
    // which the inner fill then caps at full width.
    val pct = (percentageUsed.coerceIn(0.0, 150.0) / 100.0).toFloat()
    // The colour uses the unclamped value and strict comparisons: exactly 80 is green, 80.1 to 100
    // is orange, and anything above 100 is red.
    val fillColor = when {
        percentageUsed > 100 -> Color(0xFFE53935)
        percentageUsed > 80  -> Color(0xFFFFA726)
        else                  -> Color(0xFF66BB6A)
    }
    // Clipping before the background rounds the track, and the inner fill is drawn inside the same
    // clip, so it gets rounded ends too.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(4.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(Abior.bgPrimary.copy(alpha = 0.5f)),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(fraction = pct.coerceAtMost(1f))
                .height(4.dp)
                .background(fillColor),
        )
    }
}

/**
 * A value equal to its truncated Long is printed as an integer (4.0 gives "4"); otherwise it gets
 * one decimal (1.5 gives "1.5"), using the default locale's separator, so some locales show "1,5".
 * NaN fails the equality check and is formatted as text.
 */
fun fmt(d: Double): String =
    if (d == d.toLong().toDouble()) d.toLong().toString() else "%.1f".format(d)
