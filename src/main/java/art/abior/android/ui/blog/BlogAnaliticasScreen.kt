/*
 * Shows the analytics for one blog. It fetches a BlogAnaliticasDto through ApiClient on the IO
 * dispatcher, then draws a spinner, an error message or a scrolling dashboard. The data, loading
 * and error state values are written only by the load effect and read by the when block that picks
 * what to draw. The dashboard passes each figure to MetricCard, passes the daily view counts to
 * BarChartSimple, and lists the top articles as tappable cards that report an article id through
 * onArticuloClick.
 */
package art.abior.android.ui.blog

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.RemoveRedEye
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.BlogAnaliticasDto
import art.abior.android.ui.shared.AbiorTopBar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Navigation is left to the caller: onBack receives system back presses, and onArticuloClick
 * receives the id of a tapped article.
 */
@Composable
fun BlogAnaliticasScreen(
    blogId: String,
    onBack: () -> Unit,
    onArticuloClick: (String) -> Unit,
) {
    // Holds the last successful body. It stays null until the first load ends, and it becomes null
    // again if a successful response carries no body. The when below shows that case as the
    // generic failure text.
    var data by remember { mutableStateOf<BlogAnaliticasDto?>(null) }
    // Starts true so the first frame shows the spinner rather than the failure text, because data
    // is still null before the effect runs.
    var loading by remember { mutableStateOf(true) }
    // When set, the message takes precedence over data in the when below, even if data from an
    // earlier load is still present.
    var error by remember { mutableStateOf<String?>(null) }

    // While this screen is in composition, system back presses call onBack instead of the default
    // back handling.
    BackHandler(onBack = onBack)

    // Keyed on blogId, so a new id cancels the running request and starts a fresh one. The state
    // above is not keyed on blogId, so data from the previous blog stays in place until the new
    // result arrives.
    LaunchedEffect(blogId) {
        // Resets the spinner and clears any earlier error on every reload.
        loading = true
        error = null
        try {
            // The request runs on the IO dispatcher, and withContext suspends the effect until it
            // returns. The state writes after it then run in the effect's own coroutine again.
            val res = withContext(Dispatchers.IO) { ApiClient.api.getBlogAnaliticas(blogId) }
            // A response outside the success range builds the message from its status code, for
            // example 404 gives "Error 404". In that case data is left as it was.
            if (res.isSuccessful) data = res.body() else error = "Error ${res.code()}"
        } catch (e: Exception) {
            // Catching Exception would also catch cancellation, so it is rethrown. That way a new
            // blogId or leaving the screen cancels the coroutine instead of showing the
            // cancellation as a load error.
            if (e is CancellationException) throw e
            // Any other failure, such as a network or parsing exception, shows its message. An
            // exception with no message yields "Excepcion: null".
            error = "Excepcion: ${e.message}"
        } finally {
            // Runs after success, failure and cancellation alike, so the spinner never stays on
            // after a request ends.
            loading = false
        }
    }

    Column(Modifier.fillMaxSize()) {
        AbiorTopBar(
            content = { Text("Analiticas", fontWeight = FontWeight.SemiBold) },
        )

        // Branch order matters. Loading is checked first, so during a reload the spinner replaces
        // any earlier data or error. Only when there is no error and data is present does control
        // reach the dashboard.
        when {
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            error != null || data == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    error ?: "No se pudieron cargar las analiticas",
                    color = MaterialTheme.colorScheme.error,
                )
            }
            else -> {
                // The previous branch takes every case where data is null, so the assertion holds
                // here. The local copy gives the lambdas below a non-null value that a delegated
                // var cannot smart-cast to.
                val d = data!!
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                ) {
                    // KPI grid 2x2
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Each card gets weight(1f), so the two cards in a row split the width
                        // evenly however long their texts are.
                        MetricCard(
                            icon = Icons.Outlined.RemoveRedEye,
                            label = "Lecturas",
                            total = d.viewsTotal,
                            sub = "${d.views30d} en 30d",
                            color = Color(0xFF1E88E5),
                            modifier = Modifier.weight(1f),
                        )
                        MetricCard(
                            icon = Icons.Outlined.Email,
                            label = "Suscriptores",
                            total = d.suscripcionesTotal,
                            sub = "${d.suscripciones30d} en 30d",
                            color = Color(0xFF43A047),
                            modifier = Modifier.weight(1f),
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        MetricCard(
                            icon = Icons.Outlined.Forum,
                            label = "Comentarios",
                            total = d.comentariosTotal,
                            sub = "${d.comentariosPendientes} pendientes",
                            color = Color(0xFFFB8C00),
                            modifier = Modifier.weight(1f),
                        )
                        // The sub line reads only the "like" key of reaccionesPorTipo. A map
                        // without that key shows "0 likes", and other reaction types appear only
                        // in the total.
                        MetricCard(
                            icon = Icons.Outlined.ThumbUp,
                            label = "Reacciones",
                            total = d.reaccionesTotal,
                            sub = "${d.reaccionesPorTipo["like"] ?: 0} likes",
                            color = Color(0xFF8E24AA),
                            modifier = Modifier.weight(1f),
                        )
                    }

                    Spacer(Modifier.height(20.dp))
                    Text(
                        "Lecturas por dia (ultimos 30)",
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    Spacer(Modifier.height(8.dp))
                    // Only each day's count is passed, in list order. The chart labels the first
                    // value as thirty days ago and the last as today, so the order of viewsPorDia
                    // decides which end is which.
                    BarChartSimple(values = d.viewsPorDia.map { it.count })

                    Spacer(Modifier.height(24.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Outlined.BarChart,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            "Top articulos por lecturas",
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleSmall,
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    // An empty list shows a placeholder line instead of leaving the section blank
                    // under its heading.
                    if (d.topArticulos.isEmpty()) {
                        Text(
                            "Sin articulos con lecturas.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    } else {
                        // List position becomes the rank shown, so index 0 is printed as "1.".
                        // Each card's click reports its own article id.
                        d.topArticulos.forEachIndexed { i, a ->
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 3.dp)
                                    .clickable { onArticuloClick(a.id) },
                                colors = CardDefaults.cardColors(
                                    containerColor = MaterialTheme.colorScheme.surfaceVariant,
                                ),
                                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
                            ) {
                                Row(
                                    Modifier.padding(10.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // The fixed 24dp width makes every title column start at the
                                    // same offset, whatever the rank text's width.
                                    Text(
                                        "${i + 1}.",
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        modifier = Modifier.width(24.dp),
                                        style = MaterialTheme.typography.labelSmall,
                                    )
                                    // weight(1f) gives the title column all of the row width left
                                    // after the rank.
                                    Column(Modifier.weight(1f)) {
                                        // An empty title is replaced with a placeholder so the
                                        // card never shows a blank first line.
                                        Text(
                                            a.title.ifEmpty { "(sin titulo)" },
                                            fontWeight = FontWeight.Medium,
                                            style = MaterialTheme.typography.bodyMedium,
                                        )
                                        Text(
                                            "${a.viewsCount} lecturas · ${a.comentariosCount} comentarios",
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.labelSmall,
                                        )
                                    }
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(40.dp))
                }
            }
        }
    }
}

/**
 * Shows one figure: a tinted icon with the uppercased label, the total in large bold type, and a
 * secondary line that the caller formats in advance. The caller's modifier goes on the Card, so
 * the weight set in the parent row decides the card's width.
 */
@Composable
private fun MetricCard(
    icon: ImageVector,
    label: String,
    total: Int,
    sub: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Card(
        modifier = modifier,
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = color)
                Spacer(Modifier.width(4.dp))
                Text(
                    label.uppercase(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Text(
                total.toString(),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                sub,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/** Grafico de barras simple: una fila de cajas con altura proporcional a cada valor. */
@Composable
private fun BarChartSimple(values: List<Int>) {
    // The scale is the largest value, raised to at least 1 so that an empty or all-zero list never
    // divides by zero. For example, [0, 5, 20] gives max 20.
    val max = (values.maxOrNull() ?: 0).coerceAtLeast(1)
    val primary = MaterialTheme.colorScheme.primary
    Row(
        Modifier
            .fillMaxWidth()
            .height(120.dp)
            .background(
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                RoundedCornerShape(6.dp),
            )
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(1.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        for (v in values) {
            // Each bar's height is a fraction of the 120dp row. With max 20, v=5 gives 0.25 and
            // v=0 is raised from 0.0 to 0.01. With max 100, v=1 gives 0.01, which is raised to
            // 0.04, so days with any views stay visibly taller than empty days.
            val frac = (v.toFloat() / max).coerceAtLeast(if (v > 0) 0.04f else 0.01f)
            // weight(1f) gives every bar the same width, and the row's bottom alignment makes the
            // bars grow upward from a shared baseline.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight(frac)
                    .clip(RoundedCornerShape(2.dp))
                    .background(primary.copy(alpha = 0.75f)),
            )
        }
    }
    // The labels read the first and last values, and an empty list shows 0 on both. The "30 dias"
    // text is fixed and does not follow the list's length.
    Row(
        Modifier.fillMaxWidth().padding(top = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            "hace 30 dias (${values.firstOrNull() ?: 0})",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        Text(
            "hoy (${values.lastOrNull() ?: 0})",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
