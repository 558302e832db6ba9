/*
 * Loads one entity's cap table from the API and shows it as a compact card. A keyed effect fetches
 * the data off the main thread into three pieces of remembered state: loading, data and error. The
 * body then picks one of three views from that state: a spinner, an error line, or the table. The
 * response is read as an untyped map, so every field is cast with a fallback default. When share
 * series exist, it shows a balance check, each series with its market value, up to five partners,
 * and a button that forwards to the optional callback.
 */
package art.abior.android.ui.inversiones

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
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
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
import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Tarjeta de Cap Table mini para una entidad.
 *
 * Si la entidad NO tiene acciones, muestra mensaje orientativo en lugar de empty.
 *
 * Si la entidad tiene acciones (≥1 emisión), muestra:
 *   - Validación todas_cuadran (✓ o ✗).
 *   - Lista compacta de series emitidas con valor mercado.
 *   - Top 5 socios por valor mercado.
 *   - Botón "Ver Mercado Secundario" que llama al callback.
 */
@Composable
fun CapTableSection(
    entidadId: String,
    modifier: Modifier = Modifier,
    onMercadoSecundarioClick: (() -> Unit)? = null,
) {
    // Only the when below reads these three states. Loading starts true so the first frame shows
    // the spinner instead of an empty table.
    var loading by remember { mutableStateOf(true) }
    // Holds the last successful body. A failed reload leaves it in place, but the error branch
    // hides it.
    var data by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on entidadId, so a new id cancels the running request and starts another, clearing
    // loading and error first.
    LaunchedEffect(entidadId) {
        loading = true; error = null
        try {
            // The call runs on Dispatchers.IO to keep network work off the main thread. State is
            // written back after withContext returns to the effect's context.
            val resp = withContext(Dispatchers.IO) { ApiClient.api.getCapTable(entidadId) }
            // A successful response with a null body becomes an empty map, which renders the
            // no-shares message.
            if (resp.isSuccessful) data = resp.body() ?: emptyMap()
            else error = "Error ${resp.code()}"
        } catch (e: CancellationException) {
            // Rethrown so that cancellation from an id change or from leaving composition is not
            // caught by the generic handler and shown as an error. Loading is then set by the next
            // run.
            throw e
        } catch (e: Exception) { error = e.message ?: "Error al cargar" }
        // Reached after success and after a handled failure, so the spinner clears unless the
        // effect was cancelled.
        loading = false
    }

    Column(modifier = modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description because the text beside it already names the
            // section.
            Icon(Icons.Outlined.TrendingUp, contentDescription = null, modifier = Modifier.size(16.dp), tint = Abior.accentPrimary)
            Spacer(Modifier.width(6.dp))
            Text("Cap Table", color = Abior.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(8.dp))

        when {
            loading -> Box(Modifier.fillMaxWidth().padding(vertical = 16.dp), Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
            // A delegated state property can't be smart-cast, so !! rereads the value the
            // condition just checked.
            error != null -> Text(error!!, color = Color(0xFFE53935), fontSize = 11.sp)
            else -> {
                // Missing or mistyped keys fall back to empty collections, so a partial response
                // still renders.
                val acciones = (data["acciones"] as? List<*>) ?: emptyList<Any>()
                val socios = (data["socios"] as? List<*>) ?: emptyList<Any>()
                val validacion = (data["validacion"] as? Map<*, *>) ?: emptyMap<Any, Any>()
                // A missing flag counts as balanced, so a response without validation data shows
                // the success banner.
                val todasCuadran = (validacion["todas_cuadran"] as? Boolean) ?: true

                // With no series, the partner list and the button are not shown at all, even if
                // socios has entries.
                if (acciones.isEmpty()) {
                    Text(
                        "Sin acciones emitidas en esta entidad.",
                        color = Abior.textMuted, fontSize = 11.sp,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Tip: Crea una accion + ronda + aportaciones en portal.example, luego cierra la ronda para emitir automaticamente acciones a los socios aportantes.",
                        color = Abior.textMuted, fontSize = 10.sp,
                    )
                } else {
                    // Validación
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = (if (todasCuadran) Color(0xFF4CAF50) else Color(0xFFE53935)).copy(alpha = 0.10f),
                    ) {
                        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The icon, tint and message all switch on the same flag. The first
                            // color marks all series balanced and the second marks a mismatch.
                            Icon(
                                if (todasCuadran) Icons.Outlined.CheckCircle else Icons.Outlined.Warning,
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = if (todasCuadran) Color(0xFF4CAF50) else Color(0xFFE53935),
                            )
                            Spacer(Modifier.width(6.dp))
                            Text(
                                if (todasCuadran) "Suma de tenencias coincide con emitidas en todas las series."
                                else "Descuadre detectado en alguna serie. Revisa el cap table completo en webapp.",
                                color = if (todasCuadran) Color(0xFF4CAF50) else Color(0xFFE53935),
                                fontSize = 10.sp,
                            )
                        }
                    }
                    Spacer(Modifier.height(8.dp))

                    // Lista de acciones
                    Text("Series emitidas (${acciones.size})", color = Abior.textMuted, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(4.dp))
                    // Each element is cast to a map. Fields that are missing or of the wrong type
                    // get placeholders: a dash for alias, a blank serie, and zero for the numbers.
                    acciones.forEach { raw ->
                        val a = raw as Map<*, *>
                        val alias = (a["alias"] as? String) ?: "—"
                        val serie = (a["serie"] as? String) ?: ""
                        // Numbers from parsed JSON may arrive as Double. toInt truncates toward
                        // zero, so 1500.0 shows as 1500 and 12.7 as 12.
                        val emitidas = (a["num_emitidas_total"] as? Number)?.toInt() ?: 0
                        val valorMercado = (a["valor_mercado_total"] as? Number)?.toDouble() ?: 0.0
                        Surface(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                            shape = RoundedCornerShape(6.dp),
                            color = Abior.bgSurface,
                        ) {
                            Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(modifier = Modifier.weight(1f)) {
                                    // With alias "Ordinarias" and serie "A" the title reads
                                    // "Ordinarias (A)". A blank serie shows the alias alone.
                                    Text(
                                        text = alias + (if (serie.isNotBlank()) " ($serie)" else ""),
                                        color = Abior.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium,
                                    )
                                    Text(
                                        "$emitidas acciones emitidas",
                                        color = Abior.textMuted, fontSize = 10.sp,
                                    )
                                }
                                // The first $ is literal and the second opens the template, so a
                                // value of 1234.5 renders as $1,234.50.
                                Text(
                                    "$${formatMoney(valorMercado)}",
                                    color = Color(0xFF4CAF50), fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                    }

                    // Top socios
                    if (socios.isNotEmpty()) {
                        Spacer(Modifier.height(10.dp))
                        // The header shows how many partners are listed out of the total: 8
                        // partners give "(5 de 8)" and 3 give "(3 de 3)".
                        Text("Top socios por valor mercado (${minOf(socios.size, 5)} de ${socios.size})",
                            color = Abior.textMuted, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(4.dp))
                        // Takes the first five in the order received. Nothing here sorts by market
                        // value, so the ranking depends on the response order.
                        socios.take(5).forEach { raw ->
                            val s = raw as Map<*, *>
                            val alias = (s["alias"] as? String) ?: "—"
                            // Same truncating conversion as the series count. A missing value
                            // shows as "0 acciones".
                            val totalAcciones = (s["total_acciones"] as? Number)?.toInt() ?: 0
                            val valorMercado = (s["valor_mercado_total"] as? Number)?.toDouble() ?: 0.0
                            Surface(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                                shape = RoundedCornerShape(6.dp),
                                color = Abior.bgSurface,
                            ) {
                                Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text(alias, color = Abior.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                                        Text("$totalAcciones acciones", color = Abior.textMuted, fontSize = 10.sp)
                                    }
                                    Text(
                                        "$${formatMoney(valorMercado)}",
                                        color = Color(0xFF4CAF50), fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                                    )
                                }
                            }
                        }
                    }

                    Spacer(Modifier.height(12.dp))
                    // The click lambda is remembered per callback so its identity stays stable
                    // across recompositions. With no callback, the button is shown but disabled.
                    OutlinedButton(
                        onClick = remember(onMercadoSecundarioClick) { { onMercadoSecundarioClick?.invoke() } },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = onMercadoSecundarioClick != null,
                    ) { Text("Ver Mercado Secundario", fontSize = 11.sp) }
                }
            }
        }
    }
}

/**
 * Formats with Mexican Spanish grouping and exactly two decimals, so 1234567.5 becomes
 * "1,234,567.50" and 3.0 becomes "3.00". Callers add the dollar sign. A new formatter is built on
 * each call.
 */
private fun formatMoney(v: Double): String {
    val nf = NumberFormat.getNumberInstance(Locale("es", "MX"))
    nf.minimumFractionDigits = 2
    nf.maximumFractionDigits = 2
    return nf.format(v)
}
