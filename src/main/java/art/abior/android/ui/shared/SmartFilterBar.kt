/*
 * A filter input whose text produces suggestions from two sources: local status labels, matched at
 * once, and server search results, fetched after a pause. Tapping a suggestion hands a FilterChip
 * to onAddFilter and clears the input. The caller owns activeFilters and passes it back in, which
 * both renders the removable chips and hides suggestions already chosen. Only the query and the
 * fetched results are held here.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.SearchResultDto
import art.abior.android.ui.tasks.ALL_STATUSES
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Barra de filtros: al escribir sugiere status que coinciden y resultados de la búsqueda global
 * (su tipo es la categoría del filtro); los filtros activos se muestran como chips removibles.
 */
@Composable
fun SmartFilterBar(
    activeFilters: List<FilterChip> = emptyList(),
    onAddFilter: (FilterChip) -> Unit = {},
    onRemoveFilter: (FilterChip) -> Unit = {},
    onClearAll: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    var query by remember { mutableStateOf("") }
    // Holds the last search response. It is replaced only by a successful response, by a short
    // query or by a failure.
    var results by remember { mutableStateOf<List<SearchResultDto>>(emptyList()) }

    // Debounced search, same rule as the top bar: 2+ chars, 300 ms after the last keystroke.
    LaunchedEffect(query) {
        // Queries under two characters clear the results without calling the server. Because the
        // effect is keyed on query, each keystroke cancels the running effect, pending delay
        // included, so only text left unchanged through the whole delay reaches the search call.
        if (query.length < 2) { results = emptyList(); return@LaunchedEffect }
        delay(300)
        try {
            val resp = withContext(Dispatchers.IO) { ApiClient.api.search(query) }
            // A non-success response leaves the previous results in place, while an exception
            // empties them.
            if (resp.isSuccessful) results = resp.body()?.results ?: emptyList()
        } catch (_: Exception) { results = emptyList() }
    }

    // Status matches come before search results. Suggestions whose id and category both match an
    // active filter are dropped before the cap of 8. Example: 3 matching statuses and 7 results
    // make 10, so the first 8 keep all 3 statuses and 5 results. A one-character query still shows
    // status matches, since only a blank query hides everything.
    val suggestions = if (query.isBlank()) emptyList() else (
        ALL_STATUSES.filter { it.label.contains(query, ignoreCase = true) }
            .map { FilterChip(it.key, it.label, "status") } +
            results.map { FilterChip(it.id, it.alias, it.type) }
        ).filter { s -> activeFilters.none { it.id == s.id && it.category == s.category } }.take(8)

    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Filtrar…", fontSize = 13.sp) },
                leadingIcon = { Icon(Icons.Outlined.FilterList, null, tint = Abior.textMuted) },
                singleLine = true,
            )
            if (activeFilters.isNotEmpty()) {
                TextButton(onClick = onClearAll) { Text("Limpiar", color = Abior.accentPrimary, fontSize = 12.sp) }
            }
        }
        // Resetting query to empty on tap hides this list on the next composition and, through the
        // effect, also clears the fetched results.
        suggestions.forEach { s ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onAddFilter(s); query = "" }
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(s.label, modifier = Modifier.weight(1f), color = Abior.textPrimary, fontSize = 13.sp, maxLines = 1)
                Text(s.category, color = Abior.textMuted, fontSize = 11.sp)
            }
        }
        // A chip is removed by tapping anywhere on it. The close icon is only a visual cue that
        // carries its own description.
        if (activeFilters.isNotEmpty()) {
            FlowRow(
                modifier = Modifier.padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                activeFilters.forEach { f ->
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(14.dp))
                            .background(Abior.accentPrimary.copy(alpha = 0.15f))
                            .clickable { onRemoveFilter(f) }
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(f.label, color = Abior.textPrimary, fontSize = 12.sp, maxLines = 1)
                        Spacer(Modifier.width(4.dp))
                        Icon(Icons.Outlined.Close, "Quitar filtro", modifier = Modifier.size(12.dp), tint = Abior.textMuted)
                    }
                }
            }
        }
    }
}
