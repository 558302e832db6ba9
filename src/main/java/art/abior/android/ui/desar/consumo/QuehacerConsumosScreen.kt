/*
 * Loads per-SKU consumption aggregates for one task id from the API and renders each as a card
 * comparing planned and consumed amounts with a progress bar. QuehacerConsumosScreen puts the
 * section in a full-screen scrolling column and asks it to keep its header visible during loading.
 * Embedded callers get the default, which hides the section until data or an error arrives. The
 * section keeps rows, loading and error as remembered state. A coroutine keyed on the id fills
 * that state by running the network call on the IO dispatcher and clears loading in a finally
 * block.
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
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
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
import art.abior.android.data.model.AgregadoConsumoDto
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Wrapper standalone de la sección, en su propia pantalla con scroll. */
@Composable
fun QuehacerConsumosScreen(
    quehacerId: String,
    modifier: Modifier = Modifier,
) {
    // The padding comes after verticalScroll, so it is applied inside the scrolled content and
    // scrolls with it, while the background fills the whole viewport.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Abior.bgPrimary)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // On a dedicated screen the header stays up with a spinner during loading, so the screen
        // is not blank.
        QuehacerConsumosSection(quehacerId = quehacerId, showHeaderWhileLoading = true)
    }
}

/**
 * Sección "Consumos por Sku" de un quehacer: carga los consumos agregados al cambiar
 * [quehacerId] y muestra, por cada SKU, lo planeado frente a lo consumido con una barra de
 * progreso.
 */
@Composable
fun QuehacerConsumosSection(
    quehacerId: String,
    modifier: Modifier = Modifier,
    showHeaderWhileLoading: Boolean = false,
) {
    // Replaced only by a successful response; a failed request leaves whatever rows were already
    // held.
    var rows by remember { mutableStateOf<List<AgregadoConsumoDto>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on quehacerId, so a new id cancels any running load and starts another.
    LaunchedEffect(quehacerId) {
        loading = true
        try {
            val res = withContext(Dispatchers.IO) {
                // The request runs on Dispatchers.IO to keep it off the main thread; the result is
                // then handled back in the effect's context.
                ApiClient.api.consumosAgregadoPorQuehacer(quehacerId)
            }
            // A successful response with a null body becomes an empty list, so once loading ends
            // the section hides. A non-success response stores its status code, for example "HTTP
            // 404".
            if (res.isSuccessful) rows = res.body().orEmpty()
            else error = "HTTP ${res.code()}"
        } catch (e: Exception) {
            error = e.message
        } finally {
            // Running in finally clears the spinner after success, an error response or a thrown
            // exception alike.
            loading = false
        }
    }

    // Con `showHeaderWhileLoading` se muestra la cabecera mientras carga y solo se oculta si la
    // carga terminó sin datos ni error. Sin él, la sección se oculta mientras carga y también si
    // no hay datos ni error.
    if (showHeaderWhileLoading) {
        if (!loading && rows.isEmpty() && error == null) return
    } else if (loading || (rows.isEmpty() && error == null)) return

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.Inventory2, null, Modifier.size(20.dp), tint = Abior.accentPrimary)
            Spacer(Modifier.width(8.dp))
            Text(
                "Consumos por Sku",
                color = Abior.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // Visible only in header-while-loading mode, because the other mode returns above while
        // loading is true.
        if (loading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
        for (c in rows) {
            // Consumed is divided by planned and capped at 1.0. For example, planned 4 and
            // consumed 3 gives 0.75, and consumed 6 gives 1.5, which is capped to 1.0. A planned
            // total of zero or less yields 0.0 instead of dividing.
            val pct = if (c.totalPlaneado > 0.0) (c.totalConsumido / c.totalPlaneado).coerceAtMost(1.0) else 0.0
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = Abior.bgElevated,
            ) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        c.skuAlias,
                        color = Abior.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        "Planeado: ${c.totalPlaneado}  •  Consumido: ${c.totalConsumido}  •  ${c.nConsumos} consumos",
                        color = Abior.textMuted,
                        fontSize = 11.sp,
                    )
                    // The bar switches to the success colour once pct reaches 1.0, meaning
                    // consumption has met or exceeded the plan.
                    LinearProgressIndicator(
                        progress = { pct.toFloat() },
                        modifier = Modifier.fillMaxWidth(),
                        color = if (pct >= 1.0) Abior.accentSuccess else Abior.accentPrimary,
                        trackColor = Abior.bgSurface,
                    )
                }
            }
        }
    }
}
