/*
 * Builds a read-only accounting summary for one emprendimiento: a LaunchedEffect fetches four API
 * resources in sequence, and the composable renders whatever has loaded. Each result is kept in
 * its own remembered state. Every response is read as an untyped map, so the drawing code casts
 * each field and falls back to a default when the field is missing. While loading, only a spinner
 * shows, and an error replaces the whole panel. Otherwise the panel shows the fiscal-year band,
 * four balance KPI cards, the balance check, a profit-and-loss table and a button. The private
 * helpers ContabKpiCard and PnLRow draw individual values, and both format numbers through
 * formatNumero.
 */
package art.abior.android.ui.contabilidad

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.theme.Abior
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Panel resumen de contabilidad para un emprendimiento.
 *
 * Carga, una tras otra:
 *   - Balance General
 *   - Estado de Resultados del ano actual
 *   - Ejercicio (el abierto o, si no hay, el primero) y el conteo de sus periodos cerrados
 *
 * Muestra la banda del ejercicio, 4 KPIs (Activos, Pasivos, Patrimonio, Utilidad del periodo),
 * la verificacion de cuadre del balance y el Estado de Resultados.
 */
@Composable
fun ContabilidadResumenSection(
    emprendimientoId: String,
    modifier: Modifier = Modifier,
    onCapturarAsiento: () -> Unit = {},
) {
    // Starts as true so the first frame shows the spinner and not a panel of zeros before the
    // effect runs.
    var loading by remember { mutableStateOf(true) }
    // Balance, estado and ejercicio each stay an empty map when their call fails or returns no
    // body, so the drawing code must tolerate missing keys.
    var balance by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    var estado by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    var ejercicio by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    var periodosResumen by remember { mutableStateOf<Pair<Int, Int>?>(null) } // cerrados, total
    // Set only when a call throws. A non-successful HTTP response leaves its map empty and sets no
    // error.
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on emprendimientoId: a new id cancels the running load and starts over, and the maps
    // from the previous id are cleared first.
    LaunchedEffect(emprendimientoId) {
        // Setting loading back to true shows the spinner again while data for the new id loads.
        loading = true
        error = null
        balance = emptyMap()
        estado = emptyMap()
        ejercicio = emptyMap()
        periodosResumen = null
        try {
            val api = ApiClient.api
            // The calls run one after another on the IO dispatcher, and each result is stored as
            // soon as it arrives. A throw partway through keeps the maps already set, but the
            // error view hides them.
            val balResp = withContext(Dispatchers.IO) { api.balResp(emprendimientoId) }
            if (balResp.isSuccessful) balance = balResp.body() ?: emptyMap()
            // The year comes from the device calendar, so the Estado de Resultados always covers
            // the current calendar year, from its first day to its last.
            val year = Calendar.getInstance().get(Calendar.YEAR)
            val desde = "$year-01-01"
            // Here %04d pads the year to four digits, while desde uses the plain year. For any
            // four-digit year, both strings carry the same digits.
            val hasta = "%04d-12-31".format(year)
            val estResp = withContext(Dispatchers.IO) { api.estResp(emprendimientoId, desde, hasta) }
            if (estResp.isSuccessful) estado = estResp.body() ?: emptyMap()
            val ejResp = withContext(Dispatchers.IO) { api.ejResp(emprendimientoId) }
            if (ejResp.isSuccessful) {
                val ejList = ejResp.body()?.results ?: emptyList()
                // An open ejercicio wins, then the first in the list, then an empty map. For
                // example, a list of a closed A followed by an open B selects B.
                ejercicio = ejList.firstOrNull { it["estado"] == "abierto" } ?: ejList.firstOrNull() ?: emptyMap()
                // The period count is fetched only when the id is a String. Any other type, or a
                // missing id, leaves periodosResumen null and hides its line.
                val ejId = ejercicio["id"] as? String
                if (ejId != null) {
                    val perResp = withContext(Dispatchers.IO) { api.perResp(ejId) }
                    if (perResp.isSuccessful) {
                        val periodos = perResp.body()?.results ?: emptyList()
                        // Only the exact status "cerrado" counts. For example, 12 periods with 3
                        // closed give the pair 3 to 12.
                        val cerrados = periodos.count { it["estado"] == "cerrado" }
                        periodosResumen = cerrados to periodos.size
                    }
                }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so that a load superseded by a new id stops quietly and
            // does not write its cancellation as an error.
            if (e is CancellationException) throw e
            // An exception without a message falls back to a generic text.
            error = e.message ?: "Error al cargar"
        }
        // Reached after success and after a caught error, so the panel never stays on the spinner.
        // A cancelled run skips it, and the new run sets the flag.
        loading = false
    }

    Column(modifier = modifier.fillMaxWidth()) {
        if (loading) {
            Box(
                modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
            // Returning from the Column lambda ends the drawing, so no KPI or table renders while
            // loading is true.
            return@Column
        }
        if (error != null) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = Color(0xFFE53935).copy(alpha = 0.1f),
            ) {
                // The Elvis fallback is only needed because error is a delegated var, which Kotlin
                // will not smart-cast to non-null.
                Text(
                    text = error ?: "",
                    modifier = Modifier.padding(12.dp),
                    color = Color(0xFFE53935),
                    fontSize = 12.sp,
                )
            }
            return@Column
        }

        // Each missing or non-numeric total becomes 0.0, so a failed balance call shows zeros in
        // every card.
        val activos = (balance["activos_total"] as? Number)?.toDouble() ?: 0.0
        val pasivos = (balance["pasivos_total"] as? Number)?.toDouble() ?: 0.0
        val patrimonio = (balance["patrimonio_total"] as? Number)?.toDouble() ?: 0.0
        val utilidadPeriodo = (balance["utilidad_del_periodo"] as? Number)?.toDouble() ?: 0.0
        @Suppress("UNCHECKED_CAST")
        val verificacion = balance["verificacion"] as? Map<String, Any?> ?: emptyMap()
        // A missing verificacion or cuadra counts as balanced. An empty balance map therefore
        // still shows the balanced message.
        val cuadra = verificacion["cuadra"] as? Boolean ?: true

        val ingresos = (estado["ingresos_total"] as? Number)?.toDouble() ?: 0.0
        val costos = (estado["costos_total"] as? Number)?.toDouble() ?: 0.0
        val gastos = (estado["gastos_total"] as? Number)?.toDouble() ?: 0.0
        val utilidadNeta = (estado["utilidad_neta"] as? Number)?.toDouble() ?: 0.0

        // ===== Banda ejercicio activo =====
        if (ejercicio.isNotEmpty()) {
            val ejAlias = ejercicio["alias"] as? String ?: "Ejercicio"
            // A missing status is treated as open. Any status other than "cerrado" gets the open
            // tone and icon.
            val ejEstado = ejercicio["estado"] as? String ?: "abierto"
            val ejTone = if (ejEstado == "cerrado") Color(0xFF9E9E9E) else Color(0xFF4CAF50)
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = ejTone.copy(alpha = 0.1f),
            ) {
                Row(
                    modifier = Modifier.padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = if (ejEstado == "cerrado") Icons.Outlined.Lock else Icons.Outlined.LockOpen,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = ejTone,
                    )
                    Spacer(Modifier.width(6.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(ejAlias, color = ejTone, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                        // The period line appears only after the period call succeeds. The pair is
                        // destructured as closed periods, then total periods.
                        periodosResumen?.let { (cerrados, total) ->
                            Text(
                                "Periodos: $cerrados de $total cerrados",
                                color = Abior.textMuted,
                                fontSize = 10.sp,
                            )
                        }
                    }
                    Text(
                        text = ejEstado.uppercase(),
                        color = ejTone,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
        }

        // ===== KPIs Balance General =====
        Text(
            text = "Balance General",
            color = Abior.textSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth()) {
            ContabKpiCard(
                label = "Activos",
                value = activos,
                color = Abior.accentPrimary,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(8.dp))
            ContabKpiCard(
                label = "Pasivos",
                value = pasivos,
                color = Color(0xFFFF9800),
                modifier = Modifier.weight(1f),
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth()) {
            // The tone depends on the sign. Zero counts as non-negative and takes the same tone as
            // a positive value.
            ContabKpiCard(
                label = "Patrimonio",
                value = patrimonio,
                color = if (patrimonio >= 0) Color(0xFF4CAF50) else Color(0xFFE53935),
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(8.dp))
            ContabKpiCard(
                label = "Utilidad del periodo",
                value = utilidadPeriodo,
                color = if (utilidadPeriodo >= 0) Color(0xFF4CAF50) else Color(0xFFE53935),
                modifier = Modifier.weight(1f),
            )
        }
        Spacer(Modifier.height(8.dp))
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = (if (cuadra) Color(0xFF4CAF50) else Color(0xFFE53935)).copy(alpha = 0.1f),
        ) {
            Row(
                modifier = Modifier.padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = if (cuadra) Icons.Outlined.CheckCircle else Icons.Outlined.Warning,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = if (cuadra) Color(0xFF4CAF50) else Color(0xFFE53935),
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = if (cuadra) "Balance contable cuadrado (Activos = Pasivos + Patrimonio)"
                    else "Atencion: hay descuadre en el balance — revisa los asientos.",
                    color = if (cuadra) Color(0xFF4CAF50) else Color(0xFFE53935),
                    fontSize = 11.sp,
                )
            }
        }

        Spacer(Modifier.height(20.dp))

        // ===== Estado de Resultados =====
        Text(
            text = "Estado de Resultados (ano actual)",
            color = Abior.textSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(8.dp))
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            color = Abior.bgSurface,
        ) {
            Column(modifier = Modifier.padding(14.dp)) {
                PnLRow("Ingresos", ingresos, bold = true)
                // Costs are negated so the row reads as a deduction. For example, costos 400
                // displays as -400.00 in the row's negative tone.
                PnLRow("(-) Costos", -costos, bold = false, tone = Color(0xFFE53935))
                // Gross profit is the only figure computed on the client. For example, ingresos
                // 1000 and costos 400 give 600.
                PnLRow(
                    "= Utilidad bruta",
                    ingresos - costos,
                    bold = true,
                    tone = if ((ingresos - costos) >= 0) Color(0xFF4CAF50) else Color(0xFFE53935),
                )
                PnLRow("(-) Gastos", -gastos, bold = false, tone = Color(0xFFE53935))
                Spacer(Modifier.height(6.dp))
                HorizontalDivider(color = Abior.textMuted.copy(alpha = 0.3f))
                Spacer(Modifier.height(6.dp))
                // Net profit comes from the server's utilidad_neta, not from the rows above. With
                // ingresos 1000, costos 400 and gastos 250, the rows imply 350, but the value
                // shown is whatever the server sent.
                PnLRow(
                    "Utilidad neta",
                    utilidadNeta,
                    bold = true,
                    fontSize = 15.sp,
                    tone = if (utilidadNeta >= 0) Color(0xFF4CAF50) else Color(0xFFE53935),
                )
            }
        }

        Spacer(Modifier.height(12.dp))

        // ===== Acciones =====
        Button(
            onClick = onCapturarAsiento,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Capturar asiento")
        }
        Spacer(Modifier.height(8.dp))
        // The tip text includes the emprendimiento id, so it changes along with the id.
        Text(
            text = "Tip: Para ver el Libro Mayor detallado por cuenta, usa Abior en el navegador (app.example/contabilidad/$emprendimientoId).",
            color = Abior.textMuted,
            fontSize = 10.sp,
        )
    }
}

/**
 * Draws one KPI: the label in upper case and muted, and the value in the tone the caller passes,
 * formatted to two decimals.
 */
@Composable
private fun ContabKpiCard(
    label: String,
    value: Double,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        color = Abior.bgSurface,
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                text = label.uppercase(),
                color = Abior.textMuted,
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = formatNumero(value),
                color = color,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Draws one result line: the label takes the remaining width through its weight, and the value
 * sits at the right edge. The tone, size and weight apply to both texts.
 */
@Composable
private fun PnLRow(
    label: String,
    value: Double,
    bold: Boolean = false,
    fontSize: androidx.compose.ui.unit.TextUnit = 13.sp,
    tone: Color = Abior.textPrimary,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = tone,
            fontSize = fontSize,
            fontWeight = if (bold) FontWeight.SemiBold else FontWeight.Normal,
        )
        Text(
            text = formatNumero(value),
            color = tone,
            fontSize = fontSize,
            fontWeight = if (bold) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

/**
 * Creates a new formatter on each call and fixes the output at exactly two decimals with Mexican
 * Spanish grouping. For example, 1234.5 becomes "1,234.50" and 0.0 becomes "0.00".
 */
private fun formatNumero(v: Double): String {
    val nf = NumberFormat.getNumberInstance(Locale("es", "MX")).apply {
        minimumFractionDigits = 2
        maximumFractionDigits = 2
    }
    return nf.format(v)
}
