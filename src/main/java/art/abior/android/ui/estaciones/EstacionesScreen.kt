/*
 * Lists the user's estaciones as rows, with tabs that filter by status category. Each raw record
 * from the API is mapped once into an EstacionItem, which holds its counts, initials and accent
 * color. The tab only filters the items already held in memory. Changing refreshKey refetches the
 * list; taps and creation go to the caller's callbacks.
 */
package art.abior.android.ui.estaciones

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.AbiorTabRow
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.ListTitle
import art.abior.android.ui.theme.Abior
import art.abior.android.util.UserDisplay

/** The item a station row paints, from the estaciones list's record. */
private fun estacionItem(e: Map<String, Any?>): EstacionItem {
    // A missing or non-String status becomes "", which category() puts under EnProgreso.
    val status = e["status"] as? String ?: ""
    // The alias feeds both the row's subtitle and the initials drawn in the circle.
    val empAlias = e["emprendimiento_alias"] as? String ?: ""
    // Counts that are missing or not numeric become 0. hasCertificado is true for any non-null
    // "certificado" value.
    return EstacionItem(
        id = e["id"] as? String ?: "",
        alias = e["alias"] as? String ?: "",
        emprendimientoAlias = empAlias,
        emprendimientoInitials = UserDisplay.initials(empAlias),
        status = status,
        impedimentos = (e["impedimentos"] as? Number)?.toInt() ?: 0,
        quehaceres = (e["quehaceres"] as? Number)?.toInt() ?: 0,
        quehaceresCompletados = (e["quehaceres_completados"] as? Number)?.toInt() ?: 0,
        inscritos = (e["inscritos"] as? Number)?.toInt() ?: 0,
        hasCertificado = e["certificado"] != null,
        accentColor = when (status.category()) {
            // Each status gets one of three accent colors, one for Completadas, one for Bloqueadas
            // and one for everything else. For example, "bloqueada" maps to Bloqueadas and gets
            // the second color. category() never returns Todas, so the else branch only covers
            // EnProgreso.
            EstacionFilter.Completadas -> Color(0xFF43A047)
            EstacionFilter.Bloqueadas -> Color(0xFFE53935)
            else -> Color(0xFF2196F3)
        },
    )
}

/** The filter a station's status falls under. */
private fun String.category() = when (this) {
    "completado", "completada" -> EstacionFilter.Completadas
    "bloqueado", "bloqueada" -> EstacionFilter.Bloqueadas
    else -> EstacionFilter.EnProgreso
}

/** The drawer's Estaciones: the user's stations by status ([EstacionFilter]); a tap opens one. */
@Composable
fun EstacionesScreen(onLogoClick: () -> Unit = {}, onEstacionClick: (String) -> Unit = {}, onCreate: () -> Unit = {}, refreshKey: Int = 0) {
    var items by remember { mutableStateOf<List<EstacionItem>>(emptyList()) }
    // The tab starts on Todas, which shows every item.
    var filter by remember { mutableStateOf(EstacionFilter.Todas) }
    // Runs on first composition and again whenever the caller changes refreshKey; the filter tab
    // is kept across refreshes.
    LaunchedEffect(refreshKey) {
        // The empty string is passed as the request's argument. An exception or a null body leaves
        // an empty list.
        items = runCatching { ApiClient.api.getEstaciones("").body() }.getOrNull().orEmpty().map { estacionItem(it) }
    }
    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        AbiorTopBar(onLogoClick = onLogoClick)
        ListTitle("Estaciones") {
            IconButton(onClick = onCreate) { Icon(Icons.Filled.Add, contentDescription = "Crear Estacion", tint = Abior.accentPrimary) }
        }
        // Tabs are keyed by enum name and labelled by label; valueOf turns the selected name back
        // into the filter.
        AbiorTabRow(EstacionFilter.entries.map { it.name to it.label }, filter.name, { filter = EstacionFilter.valueOf(it) })
        LazyColumn(Modifier.fillMaxSize()) {
            // Filtering happens at each recomposition over the items held in memory. Rows are
            // keyed by id, so ids in one list must be distinct; an id defaults to "" when missing.
            items(items.filter { filter == EstacionFilter.Todas || it.status.category() == filter }, key = { it.id }) { item -> EstacionRow(item) { onEstacionClick(item.id) } }
        }
    }
}

/**
 * One tappable estación row: a colored circle with the emprendimiento's initials, the alias over a
 * summary line, and a "Certificado" tag when present.
 */
@Composable
private fun EstacionRow(item: EstacionItem, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(36.dp).background(item.accentColor, CircleShape), contentAlignment = Alignment.Center) {
            Text(item.emprendimientoInitials, color = Color.White, fontSize = 12.sp)
        }
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(item.alias, color = Abior.textPrimary, fontSize = 15.sp)
            // Only the alias part can be blank, so only it gets dropped. For example, no alias
            // with 2 of 5 quehaceres, 1 impedimento and 3 inscritos gives "2/5 quehaceres · 1
            // impedimentos · 3 inscritos".
            Text(
                listOf(item.emprendimientoAlias, "${item.quehaceresCompletados}/${item.quehaceres} quehaceres",
                    "${item.impedimentos} impedimentos", "${item.inscritos} inscritos").filter { it.isNotBlank() }.joinToString(" · "),
                color = Abior.textMuted, fontSize = 12.sp,
            )
        }
        if (item.hasCertificado) Text("Certificado", color = Abior.accentSuccess, fontSize = 11.sp)
    }
}
