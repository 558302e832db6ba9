/*
 * Loads purchase orders from a generic list endpoint, turns the loosely typed JSON rows into
 * OrdenDto values, and shows them in a collapsible section along with their summed total. A
 * LaunchedEffect keyed on the query string runs the request and writes into two remembered state
 * holders, ordenes and loading. The rest of the composable reads those two holders on each
 * recomposition. The badge, the total banner and the row list all come from the same list, so they
 * change together when a load finishes. Tapping a row hands that order's id to the caller.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ShoppingCart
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.OrdenDto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** "Ordenes de compra". Endpoint generico. */
@Composable
fun OrdenesDimensionSection(
    titulo: String,
    endpointQuery: String,
    onOrdenClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Held with remember and not rememberSaveable, so the list is lost when the section leaves
    // composition. It starts empty, so the total and badge read zero until data arrives.
    var ordenes by remember { mutableStateOf<List<OrdenDto>>(emptyList()) }
    // Starts as true so the first frame shows the loading text instead of the empty-list message
    // before the request has run.
    var loading by remember { mutableStateOf(true) }

    // Keyed on endpointQuery, so a new query cancels the running load and starts another one.
    // Recomposing with the same query does not fetch again.
    LaunchedEffect(endpointQuery) {
        loading = true
        try {
            // The blocking call runs on the IO dispatcher. The state writes after it happen back
            // in the effect's own context.
            val resp = withContext(Dispatchers.IO) { ApiClient.api.getGenericList(endpointQuery) }
            // On an unsuccessful response the list keeps what it already held. On the first load
            // that is empty, so the empty message shows.
            if (resp.isSuccessful) {
                @Suppress("UNCHECKED_CAST")
                val data = (resp.body()?.get("results") as? List<Map<String, Any?>>) ?: emptyList()
                // A missing id becomes an empty string and a missing alias becomes "—". The total
                // accepts a number or a numeric string, so 150 gives 150.0 and "150.5" gives
                // 150.5. Anything else, including null or "abc", gives 0.0.
                ordenes = data.map {
                    OrdenDto(
                        id = it["id"] as? String ?: "",
                        alias = it["alias"] as? String ?: "—",
                        descBreve = it["desc_breve"] as? String,
                        desc = it["desc"] as? String,
                        proveedor = it["proveedor"] as? String,
                        emprendimiento = it["emprendimiento"] as? String,
                        status = it["status"] as? String,
                        total = (it["total"] as? Number)?.toDouble()
                            ?: (it["total"] as? String)?.toDoubleOrNull() ?: 0.0,
                    )
                }
            }
        } catch (_: Exception) {
            // Silencioso
        }
        // Reached after a success, a failed response or a caught exception, so the loading text
        // gives way to either the rows or the empty message.
        loading = false
    }

    // Sums every order's total, counting null as 0.0. For example, totals of 100.0 and 50.5 give
    // 150.5.
    val totalAcumulado = ordenes.fold(0.0) { acc, o -> acc + (o.total ?: 0.0) }
    // The badge reads "0" while loading or when there are no orders. Otherwise it shows the count
    // and the formatted sum, so two orders totalling 150.5 give "2 · " followed by
    // formatMoney(150.5).
    val badge = when {
        ordenes.isEmpty() -> "0"
        else -> "${ordenes.size} · ${formatMoney(totalAcumulado)}"
    }

    CollapsibleSection(
        icon = Icons.Outlined.ShoppingCart,
        title = titulo,
        badge = badge,
        modifier = modifier.padding(horizontal = 20.dp, vertical = 4.dp),
    ) {
        // Everything below is the section's content: first the total banner, then the loading
        // text, the empty message or the rows.
        Column(modifier = Modifier.padding(horizontal = 4.dp)) {
            // Banner total acumulado
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = Abior.accentPrimary.copy(alpha = 0.10f),
            ) {
                Column(modifier = Modifier.padding(14.dp)) {
                    Text(
                        text = "Total gastado",
                        color = Abior.textMuted,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = formatMoney(totalAcumulado),
                        color = Abior.accentPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // Uses the same list as the badge, so during loading this reads "Sin ordenes"
                    // even while the request is still pending.
                    Text(
                        text = if (ordenes.isEmpty()) "Sin ordenes"
                               else "${ordenes.size} orden(es)",
                        color = Abior.textMuted,
                        fontSize = 12.sp,
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Loading is checked before emptiness so that an empty list mid-fetch shows the
            // loading text and not the no-orders message.
            if (loading) {
                Text(
                    "Cargando...",
                    modifier = Modifier.padding(8.dp),
                    color = Abior.textMuted,
                    fontSize = 13.sp,
                )
            } else if (ordenes.isEmpty()) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = Abior.bgElevated,
                ) {
                    Text(
                        "No hay ordenes registradas en esta dimension.",
                        modifier = Modifier.padding(20.dp),
                        color = Abior.textMuted,
                        fontSize = 13.sp,
                    )
                }
            } else {
                // Rows are laid out eagerly in a Column rather than a lazy list, so every order is
                // composed at once. A click passes o.id, which is an empty string when the row had
                // no id.
                ordenes.forEach { o ->
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 3.dp)
                            .clickable { onOrdenClick(o.id) },
                        shape = RoundedCornerShape(10.dp),
                        color = Abior.bgElevated,
                    ) {
                        Row(
                            modifier = Modifier.padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Matching is exact and case-sensitive. Any other value, or a null
                            // status, falls through to the last color, and the dot and the status
                            // label share the chosen color.
                            val statusColor = when (o.status) {
                                "recibida" -> Color(0xFF4CAF50)
                                "enviada", "parcial" -> Color(0xFF2196F3)
                                "pendiente" -> Color(0xFFFF9800)
                                "cancelada" -> Color(0xFFE53935)
                                else -> Color(0xFF9E9E9E)
                            }
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .clip(CircleShape)
                                    .background(statusColor),
                            )
                            Spacer(modifier = Modifier.width(10.dp))
                            // weight(1f) gives the alias and status column the leftover width,
                            // which pushes the amount to the row's end.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = o.alias,
                                    color = Abior.textPrimary,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                                // A null status is shown as "—".
                                Text(
                                    text = o.status ?: "—",
                                    color = statusColor,
                                    fontSize = 11.sp,
                                )
                            }
                            // Shows the order's own amount, with a null total shown as zero.
                            Text(
                                text = formatMoney(o.total ?: 0.0),
                                color = Abior.textPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
        }
    }
}
