/*
 * Fetches the investment cases of one emprendimiento from the API and shows them on a screen with
 * a top bar, a body that switches between loading, empty and list states, and a floating create
 * button. The screen keeps two remembered values, the loaded cases and a loading flag. The
 * LaunchedEffect writes both, and the when block reads them to choose the body. Each row is drawn
 * by CasoRow, which turns committed and budgeted amounts into a bar fill fraction and marks rows
 * flagged as over budget. Navigation is left to the caller through onBack, onItemClick, which
 * receives the case id, and onCreate.
 */
package art.abior.android.ui.inversiones

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import art.abior.android.data.model.CasoInversionDto
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.LocalRefreshKey
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lista de Casos de Inversión del emprendimiento.
 * Cada Caso agrupa compras bajo un presupuesto y un retorno esperado.
 */
@Composable
fun CasoInversionListScreen(
    emprendimientoId: String = "",
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onItemClick: (String) -> Unit = {},
    onCreate: () -> Unit = {},
) {
    // Starts empty and survives recomposition; it is replaced only by the effect below, never
    // appended to.
    var casos by remember { mutableStateOf<List<CasoInversionDto>>(emptyList()) }
    // Starts true so the spinner, not the empty-state text, shows before the first fetch finishes.
    var isLoading by remember { mutableStateOf(true) }

    // Keyed on emprendimientoId and on the records stored through MainScreen's create forms, so a
    // new id or a new caso cancels the running load and starts another; the spinner is switched on
    // again first so stale rows are not shown during the reload.
    LaunchedEffect(emprendimientoId, LocalRefreshKey.current) {
        isLoading = true
        try {
            // The request runs on the IO dispatcher so the main thread is not blocked; the effect
            // coroutine suspends until the response returns.
            val r = withContext(Dispatchers.IO) {
                ApiClient.api.listCasosInversion(emprendimientoId)
            }
            // A non-successful response or a null body sets the list empty, which shows
            // the empty-state message rather than an error.
            casos = if (r.isSuccessful) r.body()?.results ?: emptyList() else emptyList()
        } catch (e: CancellationException) {
            // Rethrowing lets the effect stop when its keys change or the screen leaves
            // composition; otherwise the generic catch below would swallow it and the cancelled
            // run would still clear the list and the loading flag.
            throw e
        } catch (_: Exception) {
            // Any other failure, such as a network or parsing error, ends like an empty response
            // and shows the empty-state message.
            casos = emptyList()
        }
        // Reached after a success or a non-cancellation failure, so the spinner is cleared in both
        // cases.
        isLoading = false
    }

    Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Column(modifier = Modifier.fillMaxSize()) {
            AbiorTopBar(
                showLogo = false,
                content = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Outlined.ArrowBack, null, tint = Abior.textPrimary)
                    }
                    Text(
                        "Casos de inversion",
                        color = Abior.textPrimary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f),
                    )
                    NotificationBellAuto()
                },
            )

            // Loading is checked before emptiness, so the initial empty list is not shown as "no
            // cases" while a load is running.
            when {
                isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
                casos.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        "No hay casos de inversion.\nCrea uno para agrupar tus compras\nbajo un presupuesto y retorno esperado.",
                        color = Abior.textMuted,
                        fontSize = 14.sp,
                    )
                }
                else -> LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    // A row click passes only the case id up to the caller.
                    items(casos) { c ->
                        CasoRow(c = c, onClick = { onItemClick(c.id) })
                    }
                }
            }
        }

        // Drawn after the Column inside the same Box, so it floats over the bottom-end corner in
        // all three body states.
        FloatingActionButton(
            onClick = onCreate,
            modifier = Modifier.align(Alignment.BottomEnd).padding(24.dp),
            containerColor = Abior.accentPrimary,
        ) { Icon(Icons.Outlined.Add, null) }
    }
}

/**
 * Renders one case as a clickable card with its alias, an optional short description, a status
 * label, a budget bar and an amount line. The bar and text turn orange when the case's
 * excedePresupuesto flag is set.
 */
@Composable
private fun CasoRow(c: CasoInversionDto, onClick: () -> Unit) {
    val presupuesto = c.montoPresupuesto ?: 0.0
    val comprometido = c.montoComprometido ?: 0.0
    // The fill fraction is committed over budget, clamped to 0..1. For example, 250 of 1000 gives
    // 0.25, and 1500 of 1000 gives 1.0, so the bar fills but does not overflow. A missing or zero
    // budget gives 0, which avoids a division by zero.
    val pct = if (presupuesto > 0) (comprometido / presupuesto).coerceIn(0.0, 1.0) else 0.0

    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgSurface,
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Outlined.TrendingUp, contentDescription = null,
                    modifier = Modifier.size(18.dp), tint = Abior.accentPrimary,
                )
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(c.alias, color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    // The description is shown only when it is non-null and not blank, and it is
                    // cut to one line.
                    c.descBreve?.takeIf { it.isNotBlank() }?.let {
                        Text(it, color = Abior.textMuted, fontSize = 12.sp, maxLines = 1)
                    }
                }
                // Shows the display label if present, otherwise the raw status, otherwise a dash.
                Text(c.statusDisplay ?: c.status ?: "—", color = Abior.textSecondary, fontSize = 11.sp)
            }
            Spacer(Modifier.height(8.dp))
            // Barra de presupuesto consumido.
            Box(
                Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp))
                    .background(Abior.bgPrimary)
            ) {
                // The inner bar's width is pct of the track. Its colour follows the
                // excedePresupuesto flag rather than pct, because pct is clamped at 1.0 and cannot
                // show overspend.
                Box(
                    Modifier.fillMaxWidth(pct.toFloat()).fillMaxHeight()
                        .background(if (c.excedePresupuesto) Color(0xFFFF9800) else Abior.accentPrimary)
                )
            }
            Spacer(Modifier.height(4.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                val moneda = c.moneda ?: "MXN"
                // Amounts are formatted with no decimals. For example, with moneda null, committed
                // 1234.6 and budget 5000, the text reads "MXN 1235 / 5000".
                Text(
                    "$moneda ${"%.0f".format(comprometido)} / ${"%.0f".format(presupuesto)}",
                    color = if (c.excedePresupuesto) Color(0xFFFF9800) else Abior.textMuted,
                    fontSize = 11.sp,
                    modifier = Modifier.weight(1f),
                )
                // The extra label appears only for flagged cases and sits top-aligned beside the
                // amount text, which takes the remaining width.
                if (c.excedePresupuesto) {
                    Text("excede presupuesto", color = Color(0xFFFF9800), fontSize = 11.sp, fontWeight = FontWeight.Medium)
                }
            }
        }
    }
}
