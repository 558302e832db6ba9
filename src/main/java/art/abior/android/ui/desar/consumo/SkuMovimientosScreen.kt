/*
 * Loads one SKU's list of stock movements from the API and draws a stock header followed by one
 * row per movement. SkuMovimientosScreen only wraps SkuMovimientosSection in a full-screen,
 * scrollable, padded column. The section keeps three remembered state values (response, loading
 * flag, error text). An effect keyed on skuId writes these values, and the layout below reads them
 * on each recomposition.
 */
package art.abior.android.ui.desar.consumo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.SkuMovimientosResp
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Audit: cada compra (entrada) y cada consumo (salida) de un SKU, junto con
 * su stock actual.
 */
@Composable
fun SkuMovimientosScreen(skuId: String, modifier: Modifier = Modifier) {
    // Scrolling is applied before padding, so the padding scrolls with the content. The section
    // below renders its rows eagerly in a plain Column, so this outer scroll is what lets a long
    // list be reached.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Abior.bgPrimary)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) { SkuMovimientosSection(skuId) }
}

@Composable
fun SkuMovimientosSection(skuId: String, modifier: Modifier = Modifier) {
    var resp by remember { mutableStateOf<SkuMovimientosResp?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on skuId, so a new id cancels the running request and starts another; the finally
    // block still clears loading on cancellation.
    LaunchedEffect(skuId) {
        loading = true
        try {
            // The blocking call runs on the IO dispatcher. withContext then resumes on the
            // effect's dispatcher, so the state writes below happen there.
            val r = withContext(Dispatchers.IO) { ApiClient.api.skuMovimientos(skuId) }
            // A non-2xx reply stores only the status, for example "HTTP 404". A successful reply
            // whose body is null leaves resp null, so nothing but the spinner's disappearance
            // follows.
            if (r.isSuccessful) resp = r.body() else error = "HTTP ${r.code()}"
        } catch (e: Exception) {
            // An exception without a message sets error to null, so no error text is shown.
            error = e.message
        } finally {
            loading = false
        }
    }

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Loading, error and response are checked independently, so more than one of them can be
        // visible at the same time.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }

        resp?.let { r ->
            // Header con SKU y stock actual
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = Abior.bgElevated,
            ) {
                Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top) {
                    Text(r.skuAlias, color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    // Zero and positive stock are tinted as success; only a negative value turns
                    // the danger colour.
                    Text(
                        "Stock actual: ${r.stockActual}",
                        color = if (r.stockActual >= 0) Abior.accentSuccess else Abior.accentDanger,
                        fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // The header above still renders when the list is empty, so the stock remains visible.
            if (r.movimientos.isEmpty()) {
                Text("Sin movimientos registrados.", color = Abior.textMuted, fontSize = 12.sp)
            }

            r.movimientos.forEach { m ->
                val isEntrada = m.tipo == "entrada"
                // Only the exact, case-sensitive tipo "entrada" counts as an inflow; every other
                // value is drawn as an outflow. The icon and the quantity share this tint.
                val bgTint = if (isEntrada) Abior.accentSuccess else Abior.accentDanger
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Abior.bgElevated, RoundedCornerShape(8.dp))
                        .padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        if (isEntrada) Icons.Outlined.ArrowUpward else Icons.Outlined.ArrowDownward,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = bgTint,
                    )
                    Spacer(Modifier.width(8.dp))
                    // The weight makes this column take the leftover width, which pushes the
                    // optional badge to the row's right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        // For an entrada with cantidad 5 this shows "+5"; any other tipo shows the
                        // Unicode minus sign, as in "−5".
                        Text(
                            "${if (isEntrada) "+" else "−"}${m.cantidad}",
                            color = bgTint, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                        )
                        // The fallback chain works as follows: a blank alias such as "  " is
                        // skipped, but a blank descBreve is not; with both null, tipo "salida"
                        // shows as "Salida".
                        Text(
                            m.alias?.takeIf { it.isNotBlank() } ?: m.descBreve
                                ?: m.tipo.replaceFirstChar { it.uppercase() },
                            color = Abior.textSecondary, fontSize = 11.sp,
                        )
                        m.fecha?.let {
                            Text(
                                it.take(19).replace('T', ' '),
                                color = Abior.textMuted, fontSize = 10.sp,
                            )
                        }
                    }
                    // The badge appears only for movements that carry a consumoId.
                    if (m.consumoId != null) {
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = Abior.accentPrimary.copy(alpha = 0.15f),
                        ) {
                            Text(
                                "consumo",
                                color = Abior.accentPrimary,
                                fontSize = 9.sp,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}
