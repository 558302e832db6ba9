/*
 * Shows the user's notes as a scrollable list, loaded once from the backend. A header shows the
 * note count and a filter bar sits above the content. NotasListScreen keeps three pieces of
 * remembered state: the loaded notes, a loading flag and the active filter chips. A LaunchedEffect
 * fills the notes on the IO dispatcher and then clears the loading flag, which switches the
 * content between a spinner, an empty message and the list. Each note is drawn by NotaRow, which
 * passes the note's id to onNotaClick when tapped.
 */
package art.abior.android.ui.note

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.model.NotaDto
import art.abior.android.ui.shared.AbiorFab
import art.abior.android.ui.shared.FilterChip
import art.abior.android.ui.shared.SmartFilterBar
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun NotasListScreen(
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onNotaClick: (String) -> Unit = {},
) {
    // Starts empty and is replaced in one assignment once the fetch succeeds, so the list never
    // shows partial results.
    var notas by remember { mutableStateOf<List<NotaDto>>(emptyList()) }
    // Starts true so the first frame shows the spinner rather than the empty-state message.
    var isLoading by remember { mutableStateOf(true) }
    var activeFilters by remember { mutableStateOf<List<FilterChip>>(emptyList()) }

    // Keyed on Unit, so the fetch runs once when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) {
        try {
            // fetchNotas runs inside withContext(Dispatchers.IO), so the request does not run on
            // the main thread; the result comes back to the effect's coroutine.
            val resp = withContext(Dispatchers.IO) {
                fetchNotas()
            }
            // A non-successful status leaves notas empty, so the screen falls through to the
            // empty-state branch.
            if (resp.isSuccessful) {
                // A null body also becomes an empty list.
                notas = resp.body()?.results ?: emptyList()
            }
        } catch (_: Exception) {}
        // This sits after the try, so it runs whether the fetch succeeded, returned an error
        // status or threw, and the spinner is replaced in each of those cases.
        isLoading = false
    }

    Box(modifier = modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().background(Abior.bgPrimary)) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) { ComposableSingletonsNotasListScreen.backArrowIcon() }
                Text(
                    "Notas", modifier = Modifier.weight(1f),
                    color = Abior.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold
                )
                // Counts every loaded note and shows 0 while loading.
                Text("${notas.size}", modifier = Modifier.padding(end = 16.dp), color = Abior.textMuted, fontSize = 14.sp)
            }

            // Filters
            SmartFilterBar(
                activeFilters = activeFilters,
                onAddFilter = { activeFilters = activeFilters + it },
                onRemoveFilter = { f -> activeFilters = activeFilters.filter { it.id != f.id || it.category != f.category } },
                onClearAll = { activeFilters = emptyList() },
            )

            // Content
            if (isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
            } else if (notas.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Outlined.Description, null, modifier = Modifier.size(48.dp), tint = Abior.textPlaceholder)
                        Spacer(Modifier.height(8.dp))
                        Text("Sin notas", color = Abior.textMuted, fontSize = 15.sp)
                        Spacer(Modifier.height(4.dp))
                        Text("Crea tu primera nota desde el editor", color = Abior.textPlaceholder, fontSize = 13.sp)
                    }
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 8.dp),
                ) {
                    // Rows are keyed by note id, so each id must be unique within the list, as
                    // LazyColumn requires of its keys.
                    items(notas, key = { it.id }) { nota ->
                        NotaRow(
                            nota = nota,
                            onClick = { onNotaClick(nota.id) },
                        )
                    }
                }
            }
        }
        // Declared after the Column inside the Box, so it draws over the list in the bottom-end
        // corner. It calls onBack, the same action as the header's back button.
        AbiorFab(onClick = onBack, modifier = Modifier.align(Alignment.BottomEnd))
    }
}

/**
 * Draws one tappable note row and its divider. The whole row, padding included, is the click
 * target.
 */
@Composable
private fun NotaRow(nota: NotaDto, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Colored accent bar
        Box(modifier = Modifier.width(4.dp).height(48.dp).clip(RoundedCornerShape(2.dp)).background(Abior.accentPrimary))
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column all width left after the bar, the spacer and the
        // chevron, so the chevron stays at the right edge.
        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            Text(
                nota.alias, color = Abior.textPrimary, fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // Null or blank content skips both the preview and its spacer. take(80) cuts the text
            // before the two-line ellipsis is applied.
            if (!nota.contenido.isNullOrBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(
                    nota.contenido!!.take(80),
                    color = Abior.textMuted, fontSize = 13.sp,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
            }
            if (nota.createdAt != null) {
                Spacer(Modifier.height(4.dp))
                // Keeps only the text before the first "T", so "abcTdef" shows "abc". A value with
                // no "T" is shown whole.
                Text(
                    nota.createdAt!!.substringBefore("T"),
                    color = Abior.textPlaceholder, fontSize = 12.sp,
                )
            }
        }
        Icon(Icons.Outlined.ChevronRight, null, modifier = Modifier.size(20.dp), tint = Abior.textMuted)
    }
    // The 34dp start inset is the 16dp row padding plus the 4dp accent bar plus the 14dp spacer,
    // so the divider starts under the text column.
    HorizontalDivider(color = Abior.borderDefault, modifier = Modifier.padding(start = 34.dp))
}
