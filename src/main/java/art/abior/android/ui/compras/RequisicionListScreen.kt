/*
 * Shows a filterable list of purchase requisitions for one emprendimiento id, loaded from the API.
 * RequisicionListScreen keeps the fetched list, a loading flag and the chosen status in remembered
 * state. Tapping a chip rewrites the status, which restarts the LaunchedEffect and fetches again
 * with that status as the query. StatusFilterChip and RequisicionRow both color by
 * requisicionStatusColor, so a status gets the same color in its chip and in its rows. Back, open
 * and create actions are passed to the caller through lambdas.
 */
package art.abior.android.ui.compras

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.RequisicionDto
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun RequisicionListScreen(
    emprendimientoId: String = "",
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onItemClick: (id: String) -> Unit = {},
    onCreate: () -> Unit = {},
) {
    // Only a successful response overwrites this, so a failed or unsuccessful fetch keeps whatever
    // list was shown before.
    var items by remember { mutableStateOf<List<RequisicionDto>>(emptyList()) }
    // Starts true so the first frame shows the spinner instead of the empty-state message before
    // any fetch has run.
    var isLoading by remember { mutableStateOf(true) }
    // Null means no filter. It is sent unchanged as the status query and is also what marks the
    // "Todas" chip as selected.
    var filterStatus by remember { mutableStateOf<String?>(null) }

    val scope = rememberCoroutineScope()

    // Keyed on both values, so a new emprendimientoId or a tapped chip cancels the running block
    // and starts a new fetch.
    LaunchedEffect(emprendimientoId, filterStatus) {
        isLoading = true
        try {
            val api = ApiClient.api
            // The request runs on the IO dispatcher. casoInversion is always sent as null from
            // this screen.
            val resp = withContext(Dispatchers.IO) { api.getRequisiciones(emprendimiento = emprendimientoId, status = filterStatus, casoInversion = null) }
            // A null body or a null results field both become an empty list, which leads to the
            // empty-state message.
            if (resp.isSuccessful) items = resp.body()?.results ?: emptyList()
        } catch (_: Exception) {}
        // This runs after a success and after a caught exception alike, so a failed request still
        // clears the spinner.
        isLoading = false
    }

    Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Volver", tint = Abior.textPrimary) }
                Text("Requisiciones", modifier = Modifier.weight(1f), color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                NotificationBellAuto()
            }

            // The row scrolls sideways so all five chips stay reachable on narrow screens.
            Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.Top) {
                // Each chip passes its own status value, and selection comes from comparing it
                // with filterStatus. For example, after the "Aprobadas" chip sets "aprobada", only
                // that chip matches.
                StatusFilterChip("Todas", null, filterStatus) { filterStatus = null }
                Spacer(Modifier.width(6.dp))
                StatusFilterChip("Pendientes", "pendiente", filterStatus) { filterStatus = "pendiente" }
                Spacer(Modifier.width(6.dp))
                StatusFilterChip("Aprobadas", "aprobada", filterStatus) { filterStatus = "aprobada" }
                Spacer(Modifier.width(6.dp))
                StatusFilterChip("Completadas", "completada", filterStatus) { filterStatus = "completada" }
                Spacer(Modifier.width(6.dp))
                StatusFilterChip("Canceladas", "cancelada", filterStatus) { filterStatus = "cancelada" }
            }

            when {
                // Loading is checked before emptiness, so a refetch shows the spinner rather than
                // briefly showing "no results".
                isLoading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Abior.accentPrimary) }
                // With no filter the message suggests creating a requisition. With a filter it
                // only reports that nothing matched.
                items.isEmpty() -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        if (filterStatus == null) "No hay requisiciones.\nCrea una para proponer una compra." else "Sin resultados para este filtro.",
                        color = Abior.textMuted, fontSize = 14.sp,
                    )
                }
                else -> LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    // Each row reports its own id to onItemClick.
                    items(items) { item -> RequisicionRow(r = item, onClick = { onItemClick(item.id) }) }
                }
            }
        }
        // It is declared after the Column inside the Box, so it is drawn over the list at the
        // bottom-end corner.
        FloatingActionButton(onClick = onCreate, modifier = Modifier.align(Alignment.BottomEnd).padding(24.dp), containerColor = Abior.accentPrimary) {
            Icon(Icons.Default.Add, "Nueva requisición", tint = Color.White)
        }
    }
}

/**
 * A chip is selected when current equals status, and that includes both being null for "Todas". A
 * selected chip fills with its status color at 0.18 alpha and uses the full color for its text.
 * The null-status chip takes the accent color in place of a status color.
 */
@Composable
private fun StatusFilterChip(label: String, status: String?, current: String?, onClick: () -> Unit) {
    val selected = current == status
    val sc = if (status != null) requisicionStatusColor(status) else Abior.accentPrimary
    val bg = if (selected) sc.copy(alpha = 0.18f) else Abior.bgSurface
    val fg = if (selected) sc else Abior.textSecondary
    Box(
        modifier = Modifier.clip(RoundedCornerShape(14.dp)).background(bg).clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 6.dp),
    ) { Text(label, color = fg, fontSize = 12.sp, fontWeight = FontWeight.Medium) }
}

@Composable
private fun RequisicionRow(r: RequisicionDto, onClick: () -> Unit) {
    // One row shows a status dot, the alias with an optional one-line description, and on the
    // right the amount and status label.
    Surface(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onClick), shape = RoundedCornerShape(12.dp), color = Abior.bgSurface) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            val statusColor = requisicionStatusColor(r.status)
            Box(modifier = Modifier.size(8.dp).clip(RoundedCornerShape(4.dp)).background(statusColor))
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(r.alias, color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // The description is left out when it is null, empty or whitespace.
                if (!r.descBreve.isNullOrBlank()) {
                    Text(r.descBreve, color = Abior.textMuted, fontSize = 12.sp, maxLines = 1)
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                // A null montoEstimado shows as $0.00. Otherwise the value gets two decimals, so
                // 1234.5 becomes $1234.50. String.format uses the default locale, so the decimal
                // separator can differ.
                Text("$" + "%.2f".format(r.montoEstimado ?: 0.0), color = Abior.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                // The server's statusDisplay is used when present, and the local label only when
                // it is null.
                Text(r.statusDisplay ?: requisicionStatusLabel(r.status), color = statusColor, fontSize = 11.sp)
            }
        }
    }
}

/**
 * Any status outside these four, including null, gets the grey fallback color.
 */
private fun requisicionStatusColor(s: String?): Color = when (s) {
    "aprobada" -> Color(0xFF4CAF50)
    "pendiente" -> Color(0xFFFF9800)
    "completada" -> Color(0xFF2196F3)
    "cancelada" -> Color(0xFFE53935)
    else -> Color(0xFF9E9E9E)
}

/**
 * An unrecognised non-null status is shown exactly as received, and a null status shows a dash.
 */
private fun requisicionStatusLabel(s: String?): String = when (s) {
    "pendiente" -> "Pendiente"
    "aprobada" -> "Aprobada"
    "completada" -> "Completada"
    "cancelada" -> "Cancelada"
    else -> s ?: "—"
}
