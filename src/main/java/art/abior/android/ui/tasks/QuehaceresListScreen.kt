/*
 * Shows a screen that loads one page of quehaceres from the remote API, lets the user narrow them
 * with filter chips and lists them with colour-coded status rows. Four pieces of remembered state
 * drive it: the loaded list, a loading flag, a failure flag and the active chips. A one-time
 * effect fills the list and clears the loading flag, and the filtering is recomputed on every
 * recomposition. A when block then picks the spinner, the error text, the empty state or the list,
 * and each row reports its id through onQuehacerClick.
 */
package art.abior.android.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.ChevronRight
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.remote.RetrofitClient
import art.abior.android.ui.shared.FilterChip
import art.abior.android.ui.shared.SmartFilterBar
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keyed by the raw status string the API sends; a status missing from this map is drawn with the
 * fallback in QuehacerRow, which is the same grey as sin_iniciar.
 */
private val StatusColors = mapOf(
    "sin_iniciar"        to Color(0xFF9E9E9E),
    "en_preparacion"     to Color(0xFFFF9800),
    "agendado"           to Color(0xFF2196F3),
    "en_proceso"         to Color(0xFF00BCD4),
    "pausado"            to Color(0xFFFFC107),
    "con_impedimento"    to Color(0xFFE53935),
    "para_revision"      to Color(0xFFAB47BC),
    "para_reestructurar" to Color(0xFFFF5722),
    "terminado"          to Color(0xFF4CAF50),
)

/**
 * Uses the same keys as StatusColors, so a status added to one map should be added to the other
 * for its colour and label to match.
 */
private val StatusLabels = mapOf(
    "sin_iniciar"        to "Sin iniciar",
    "en_preparacion"     to "En preparacion",
    "agendado"           to "Agendado",
    "en_proceso"         to "En ejecución",
    "pausado"            to "Pausado",
    "con_impedimento"    to "Con impedimento",
    "para_revision"      to "Para revision",
    "para_reestructurar" to "Para reestructurar",
    "terminado"          to "Terminado",
)

/**
 * The caller owns navigation: onBack and onQuehacerClick are no-ops by default, and the screen
 * only passes along the clicked quehacer's id.
 */
@Composable
fun QuehaceresListScreen(
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onQuehacerClick: (String) -> Unit = {},
) {
    // Stays empty until the fetch succeeds; a non-successful response leaves it empty without
    // setting loadFailed, so the user sees the "Sin quehaceres" state rather than the error text.
    var quehaceres by remember { mutableStateOf<List<QuehacerDto>>(emptyList()) }
    // Starts true so that the first frame shows the spinner and not the empty state.
    var isLoading by remember { mutableStateOf(true) }
    // Only a thrown exception sets this, and nothing resets it, because the fetch runs just once.
    var loadFailed by remember { mutableStateOf(false) }
    // The filter bar appends chips without checking for duplicates. Removal drops every chip with
    // the same id and category, so two copies of a chip go away together.
    var activeFilters by remember { mutableStateOf<List<FilterChip>>(emptyList()) }

    // With Unit as the key, the fetch runs once while this composable stays in the composition and
    // is cancelled when it leaves.
    LaunchedEffect(Unit) {
        try {
            // Moves the blocking call off the main thread; the state writes after it happen back
            // in the effect's own context.
            val resp = withContext(Dispatchers.IO) {
                // Only this one call is made and only its results are read, so any quehaceres past
                // the first 100 the server returns are never listed.
                RetrofitClient.api.quehaceres(ordering = "-creado_en", page_size = 100)
            }
            // A successful response with a null body is treated the same as an empty result list.
            if (resp.isSuccessful) quehaceres = resp.body()?.results ?: emptyList()
        } catch (e: Exception) {
            // The exception itself is dropped, so no detail about the failure reaches the UI.
            loadFailed = true
        }
        // This runs after both success and a caught exception, so the spinner always gives way to
        // the list, the empty state or the error message.
        isLoading = false
    }

    // Apply filters
    val filtered = quehaceres.filter { q ->
        val statusF = activeFilters.filter { it.category == "status" }
        // Chips in the same category are ORed and the categories are ANDed. For example, status
        // chips for agendado and pausado plus one emprendimiento chip X keep only items whose
        // status is either of the two and whose emprendimiento is X. A null artefacto, arver or
        // estacion never matches once that category has a chip.
        val empF    = activeFilters.filter { it.category == "emprendimiento" }
        val artF    = activeFilters.filter { it.category == "artefacto" }
        val arverF  = activeFilters.filter { it.category == "arver" }
        val estF    = activeFilters.filter { it.category == "estacion" }
        val entF    = activeFilters.filter { it.category == "entidad" }

        (statusF.isEmpty() || statusF.any { it.id == q.status }) &&
        (empF.isEmpty()    || empF.any { it.id == q.emprendimiento }) &&
        (artF.isEmpty()    || artF.any { q.artefacto?.contains(it.id) == true }) &&
        (arverF.isEmpty()  || arverF.any { q.arver?.contains(it.id) == true }) &&
        (estF.isEmpty()    || estF.any { q.estacion?.contains(it.id) == true }) &&
        entF.isEmpty() // any entidad filter excludes every quehacer
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Abior.bgPrimary)
    ) {
        // HEADER
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Volver", tint = Abior.textSecondary)
            }
            Text(
                "Quehaceres",
                modifier   = Modifier.weight(1f),
                fontSize   = 20.sp,
                fontWeight = FontWeight.Bold,
                color      = Abior.textPrimary,
            )
            // Counts every loaded quehacer, not the filtered ones, so the number stays the same as
            // chips are added.
            Text(
                "${quehaceres.size}",
                fontSize = 14.sp,
                color    = Abior.textMuted,
                modifier = Modifier.padding(end = 16.dp),
            )
        }

        // FILTER BAR
        SmartFilterBar(
            activeFilters = activeFilters,
            onAddFilter   = { activeFilters = activeFilters + it },
            onRemoveFilter = { f -> activeFilters = activeFilters.filter { !(it.id == f.id && it.category == f.category) } },
            onClearAll    = { activeFilters = emptyList() },
        )

        // LIST
        when {
            // Loading is checked first, so the error or empty state can only show once the fetch
            // has finished.
            isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
            // Comes before the empty check, so a failed load shows this message and not "Sin
            // quehaceres".
            loadFailed -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No se pudieron cargar los quehaceres", color = Abior.textMuted, fontSize = 15.sp)
            }
            // Also shown when items were loaded but the active chips exclude all of them.
            filtered.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Outlined.Checklist, null, Modifier.size(48.dp), tint = Abior.textPlaceholder)
                    Spacer(Modifier.height(8.dp))
                    Text("Sin quehaceres", color = Abior.textMuted, fontSize = 15.sp)
                }
            }
            else -> LazyColumn(
                contentPadding = PaddingValues(vertical = 8.dp),
                modifier = Modifier.fillMaxSize(),
            ) {
                // Keys are the quehacer ids, which must be unique in the list because LazyColumn
                // throws on a duplicate key.
                items(filtered, key = { it.id }) { q ->
                    QuehacerRow(q, onClick = { onQuehacerClick(q.id) })
                }
            }
        }
    }
}

/**
 * Draws one tappable row from a quehacer, with a coloured bar, the alias, a status badge and a
 * chevron, and a divider beneath it.
 */
@Composable
private fun QuehacerRow(q: QuehacerDto, onClick: () -> Unit) {
    // An unknown or null status falls back to grey.
    val statusColor = StatusColors[q.status] ?: Color(0xFF9E9E9E)
    // An unknown status shows its raw string and a null status shows an empty badge.
    val statusLabel = StatusLabels[q.status] ?: q.status ?: ""

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // STATUS LINE
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(48.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(statusColor)
        )
        // The 16dp row padding, the 4dp bar and this 14dp gap add up to 34dp, which is why the
        // divider below is inset by 34dp to line up with the text column.
        Spacer(Modifier.width(14.dp))

        // CONTENT
        Column(modifier = Modifier.weight(1f)) {
            // ALIAS (max 1 line)
            Text(
                q.alias,
                fontSize   = 16.sp,
                fontWeight = FontWeight.SemiBold,
                color      = Abior.textPrimary,
                maxLines   = 1,
                overflow   = TextOverflow.Ellipsis,
            )
            // The bar beside this column has a fixed height of 48dp, so it does not grow or shrink
            // with the text.
            Spacer(Modifier.height(4.dp))

            // STATUS BADGE
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(statusColor.copy(alpha = 0.15f))
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            ) {
                // The label uses the full status colour on a background of the same colour at 15%
                // alpha, so each badge stays readable in its own hue.
                Text(
                    statusLabel,
                    fontSize   = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    color      = statusColor,
                )
            }
        }

        // CHEVRON
        Icon(
            Icons.Outlined.ChevronRight,
            null,
            Modifier.size(20.dp),
            tint = Abior.textMuted,
        )
    }

    // DIVIDER
    HorizontalDivider(
        color    = Abior.borderDefault,
        modifier = Modifier.padding(start = 34.dp),
    )
}
