/*
 * Shows a user manual in two modes: a searchable table of contents listing chapters and their
 * sheets, and a reader for one sheet with previous/next links inside its chapter. On entry, one
 * effect loads the manual's alias and short description, then the chapter list, then each
 * chapter's sheets into a map keyed by chapter id. Setting currentHojaId triggers a second effect
 * that fetches that sheet and takes its siblings and chapter alias from the map already loaded.
 * Sheets can only be picked after that first load, because the contents are hidden behind the
 * spinner until then. Clearing the id with the back arrow returns to the contents.
 */
package art.abior.android.ui.soporte

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CapituloDto
import art.abior.android.data.model.HojaArtefaDto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Accent for chapter markers: the bookmark and chapter alias in the reader, and in the contents
 * the number badge (at 12% alpha behind it) and the sheet icons (60% alpha).
 */
private val Purple = Color(0xFF7E57C2)

/**
 * manualId keys the initial load; onBack is called only when the back arrow is pressed while no
 * sheet is open.
 */
@Composable
fun ManualUsuarioScreen(
    manualId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
) {
    // Covers only the initial load; fetching a single sheet shows no spinner.
    var isLoading by remember { mutableStateOf(true) }
    var alias by remember { mutableStateOf("") }
    var descBreve by remember { mutableStateOf("") }
    var capitulos by remember { mutableStateOf<List<CapituloDto>>(emptyList()) }
    // Maps a chapter id to its sheets. A chapter whose sheet request failed has no entry, and
    // every reader of the map falls back to an empty list for it.
    var hojasByCapitulo by remember { mutableStateOf<Map<String, List<HojaArtefaDto>>>(emptyMap()) }
    var searchQuery by remember { mutableStateOf("") }
    // Kept as a raw State object as well as the delegated var below because fetchHojaArtefa is
    // handed the holder itself; both names read and write the same value.
    val currentHojaIdState = remember { mutableStateOf<String?>(null) }
    var currentHojaId by currentHojaIdState
    // Keeps showing the previously loaded sheet while a new id is being fetched, and stays null if
    // the fetch for a freshly opened id fails.
    var currentHoja by remember { mutableStateOf<HojaArtefaDto?>(null) }
    var currentCapAlias by remember { mutableStateOf("") }
    // Sheets of the open sheet's chapter, in the order loaded for that chapter; they drive
    // prev/next and the position counter.
    var siblingHojas by remember { mutableStateOf<List<HojaArtefaDto>>(emptyList()) }

    // Restarts whenever manualId changes. Requests run one after another on Dispatchers.IO and
    // their results are written back to state. Any exception ends the sequence silently, but
    // isLoading is still cleared after the catch so the spinner always goes away, and whatever was
    // assigned before the exception stays.
    LaunchedEffect(manualId) {
        try {
            val api = ApiClient.api
            val resp = withContext(Dispatchers.IO) { fetchManualGeneric(api, manualId) }
            if (resp.isSuccessful) {
                // A missing body becomes an empty map, and a key that is absent or not a String
                // yields an empty string, so the title later falls back to Manual.
                val d = resp.body() ?: emptyMap()
                alias = d["alias"] as? String ?: ""
                descBreve = d["desc_breve"] as? String ?: ""
            }
            // Chapters are requested even if the manual request failed.
            val capsResp = withContext(Dispatchers.IO) { fetchCapitulos(api, manualId) }
            if (capsResp.isSuccessful) {
                capitulos = capsResp.body()?.results ?: emptyList()
                // Built locally and published in one assignment, so the state changes once, after
                // every chapter has been tried.
                val hMap = mutableMapOf<String, List<HojaArtefaDto>>()
                for (cap in capitulos) {
                    // One request per chapter, each awaited in turn: with N chapters a full load
                    // makes N + 2 requests in sequence.
                    val hResp = withContext(Dispatchers.IO) { fetchHojas(api, cap) }
                    if (hResp.isSuccessful) hMap[cap.id] = hResp.body()?.results ?: emptyList()
                }
                hojasByCapitulo = hMap
            }
        } catch (_: Exception) {}
        isLoading = false
    }

    // Load current hoja details
    LaunchedEffect(currentHojaId) {
        // Clearing the id also drops the loaded sheet, so reopening any sheet starts from null
        // rather than from stale content.
        if (currentHojaId == null) { currentHoja = null; return@LaunchedEffect }
        try {
            val resp = withContext(Dispatchers.IO) { fetchHojaArtefa(currentHojaIdState) }
            if (resp.isSuccessful) {
                val hoja = resp.body()
                currentHoja = hoja
                // Siblings and chapter alias come from the initial load, not from a new request; a
                // chapter id missing from that data gives an empty sibling list and a blank alias,
                // which hides the chapter row in the reader.
                hoja?.capitulo?.let { capId ->
                    siblingHojas = hojasByCapitulo[capId] ?: emptyList()
                    currentCapAlias = capitulos.find { it.id == capId }?.alias ?: ""
                }
            }
        } catch (_: Exception) {}
    }

    Column(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        // Top bar
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // While a sheet is open the arrow only closes it and returns to the contents; onBack
            // runs only from the contents.
            IconButton(onClick = { if (currentHojaId != null) currentHojaId = null else onBack() }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, null, tint = Abior.textPrimary)
            }
            // Shows the open sheet's alias (blank until it loads), otherwise the manual alias, or
            // Manual when that is blank.
            Text(
                if (currentHojaId != null) currentHoja?.alias ?: "" else alias.ifBlank { "Manual" },
                color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
            )
        }

        // Three states: spinner during the initial load, reader once the sheet has loaded,
        // contents otherwise, including right after a sheet is tapped but before its fetch
        // returns.
        if (isLoading) {
            Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
        } else if (currentHojaId != null && currentHoja != null) {
            // The branch condition has just checked currentHoja for null; it is copied to a local
            // because a delegated state var cannot be smart-cast.
            val hoja = currentHoja!!
            // indexOfFirst gives -1 when the id is not among the siblings, and then neither
            // neighbour exists. With 3 siblings, index 0 gives no prev and next at 1; index 2
            // gives prev at 1 and no next, since 0..<2 excludes 2.
            val index = siblingHojas.indexOfFirst { it.id == currentHojaId }
            val prev = if (index > 0) siblingHojas[index - 1] else null
            val next = if (index in 0..<siblingHojas.size - 1) siblingHojas[index + 1] else null

            // weight(1f) lets the text scroll in the leftover height, keeping the prev/next bar
            // fixed at the bottom.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
                if (currentCapAlias.isNotBlank()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.Bookmark, null, tint = Purple, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(6.dp))
                        Text(currentCapAlias, color = Purple, fontSize = 13.sp)
                        if (siblingHojas.size > 1) {
                            Spacer(Modifier.width(8.dp))
                            // One-based position; if the id is not found among the siblings this
                            // reads 0/size.
                            Text("${index + 1}/${siblingHojas.size}", color = Abior.textMuted, fontSize = 13.sp)
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                }
                Text(hoja.alias, color = Abior.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold, lineHeight = 30.sp)
                if (!hoja.descBreve.isNullOrBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Text(hoja.descBreve, color = Abior.textMuted, fontSize = 15.sp, lineHeight = 22.sp)
                }
                if (!hoja.contenido.isNullOrBlank()) {
                    Spacer(Modifier.height(20.dp))
                    Text(hoja.contenido, color = Abior.textPrimary, fontSize = 16.sp, lineHeight = 26.sp)
                }
                Spacer(Modifier.height(32.dp))
            }

            // Prev/Next
            if (prev != null || next != null) {
                HorizontalDivider(color = Abior.borderDefault)
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // When one side is missing, a 1dp spacer holds its slot so SpaceBetween still
                    // pushes the other button to its own edge.
                    if (prev != null) {
                        // Changing the id restarts the sheet effect; until it returns, the
                        // previous sheet's text stays on screen while the counter and neighbours
                        // already follow the new id.
                        TextButton(onClick = { currentHojaId = prev.id }) {
                            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, null, tint = Abior.accentPrimary, modifier = Modifier.size(20.dp))
                            Spacer(Modifier.width(2.dp))
                            Text(prev.alias, color = Abior.accentPrimary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.widthIn(max = 130.dp))
                        }
                    } else Spacer(Modifier.width(1.dp))
                    if (next != null) {
                        TextButton(onClick = { currentHojaId = next.id }) {
                            Text(next.alias, color = Abior.accentPrimary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.widthIn(max = 130.dp))
                            Spacer(Modifier.width(2.dp))
                            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = Abior.accentPrimary, modifier = Modifier.size(20.dp))
                        }
                    } else Spacer(Modifier.width(1.dp))
                }
            }
        } else {
            // Table of contents
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                Column(Modifier.padding(horizontal = 20.dp)) {
                    if (descBreve.isNotBlank()) {
                        Text(descBreve, color = Abior.textMuted, fontSize = 14.sp, lineHeight = 20.sp)
                        Spacer(Modifier.height(8.dp))
                    }
                }
                // The query is remembered outside the branches, so it survives opening a sheet and
                // the same filter is applied on return to the contents.
                OutlinedTextField(
                    value = searchQuery, onValueChange = { searchQuery = it },
                    placeholder = { Text("Buscar en el manual", color = Abior.textMuted) },
                    leadingIcon = { Icon(Icons.Default.Search, null, tint = Abior.textMuted) },
                    trailingIcon = {
                        if (searchQuery.isNotBlank()) IconButton(onClick = { searchQuery = "" }) {
                            Icon(Icons.Default.Close, null, tint = Abior.textMuted)
                        }
                    },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Abior.textPrimary, unfocusedTextColor = Abior.textPrimary,
                        cursorColor = Abior.accentPrimary, focusedBorderColor = Abior.accentPrimary,
                        unfocusedBorderColor = Abior.borderDefault,
                    ), singleLine = true, shape = RoundedCornerShape(12.dp),
                )

                Spacer(Modifier.height(12.dp))
                // A chapter is kept when its alias or any of its sheets' aliases contains the
                // query, ignoring case; a blank or whitespace-only query keeps all chapters.
                val list = if (searchQuery.isBlank()) capitulos else capitulos.filter { cap ->
                    cap.alias.contains(searchQuery, true) || (hojasByCapitulo[cap.id] ?: emptyList()).any { it.alias.contains(searchQuery, true) }
                }

                // Sin resultados means the query filtered everything out; Sin contenido means no
                // chapters are loaded, which also covers a failed chapter request.
                if (list.isEmpty()) {
                    Box(Modifier.fillMaxWidth().padding(40.dp), Alignment.Center) {
                        Text(if (searchQuery.isNotBlank()) "Sin resultados" else "Sin contenido", color = Abior.textMuted)
                    }
                }

                // The badge number is the position in the filtered list, so it shifts while
                // searching: if only the third chapter matches, it is shown as 1.
                for ((index, cap) in list.withIndex()) {
                    val hojas = hojasByCapitulo[cap.id] ?: emptyList()
                    // Sheets are filtered by their own alias only, so a chapter kept just for its
                    // alias shows its header with no sheet rows.
                    val filtered = if (searchQuery.isBlank()) hojas else hojas.filter { it.alias.contains(searchQuery, true) }

                    Surface(
                        Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
                        shape = RoundedCornerShape(14.dp), color = Abior.bgElevated,
                    ) {
                        Column {
                            Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                                Box(
                                    Modifier.size(40.dp).clip(RoundedCornerShape(10.dp)).background(Purple.copy(alpha = 0.12f)),
                                    Alignment.Center,
                                ) { Text("${index + 1}", color = Purple, fontSize = 18.sp, fontWeight = FontWeight.Bold) }
                                Spacer(Modifier.width(14.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(cap.alias, color = Abior.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                                    // Counts all sheets of the chapter, not only those matching
                                    // the search.
                                    Text("${hojas.size} hojas", color = Abior.textMuted, fontSize = 12.sp)
                                }
                            }
                            for (hoja in filtered) {
                                // Tapping a row sets the id; the reader appears once the sheet
                                // effect has loaded that sheet.
                                Surface(
                                    onClick = { currentHojaId = hoja.id }, color = Abior.bgElevated,
                                    modifier = Modifier.fillMaxWidth(),
                                ) {
                                    // Start padding 70dp equals 16dp card padding + 40dp badge +
                                    // 14dp spacer, which lines sheet rows up with the chapter
                                    // title.
                                    Row(
                                        Modifier.padding(start = 70.dp, end = 16.dp, top = 8.dp, bottom = 8.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Icon(Icons.Outlined.Description, null, tint = Purple.copy(alpha = 0.6f), modifier = Modifier.size(16.dp))
                                        Spacer(Modifier.width(10.dp))
                                        Text(hoja.alias, color = Abior.textPrimary, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = Abior.textMuted, modifier = Modifier.size(16.dp))
                                    }
                                }
                            }
                            Spacer(Modifier.height(4.dp))
                        }
                    }
                }
                Spacer(Modifier.height(32.dp))
            }
        }
    }
}
