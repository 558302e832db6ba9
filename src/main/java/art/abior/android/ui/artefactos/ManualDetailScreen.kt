/*
 * Shows the detail screen for one manual. It loads the manual's fields, its chapters and each
 * chapter's sheets through the API, then renders everything in one lazy list with a search box
 * that filters chapters and sheets by alias. Loading runs in a LaunchedEffect keyed on manualId,
 * which writes remembered state that the LazyColumn reads on recomposition. Requests run one after
 * another: manual, chapter list, then one sheets request per chapter. Chapters expand and collapse
 * through a state map keyed by chapter id, while sheet taps and edit actions leave through the
 * callbacks.
 */
package art.abior.android.ui.artefactos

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.FormatListBulleted
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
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
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.MentionHtmlText
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.shared.PublicoToggleSection
import art.abior.android.ui.shared.RichHtmlWebView
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stateless toward its caller apart from the callbacks. All loaded data lives in remembered state
 * scoped to this composition, so leaving the screen drops it and coming back reloads.
 */
@Composable
fun ManualDetailScreen(
    manualId: String,
    modifier: Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {},
    onEditItem: (kind: String, id: String) -> Unit = { _, _ -> },
    onEditContenido: ((kind: ArtefaKind, entityId: String) -> Unit)? = null,
    onHojaClick: (hojaId: String) -> Unit = {},
) {
    // Starts true, so the first frames show only the top bar and the loading placeholder. It is
    // set false after both a finished load and a caught failure.
    var isLoading by remember { mutableStateOf(true) }
    var alias by remember { mutableStateOf("") }
    var descBreve by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    // Only the exact value "html" selects the web view below. Any other format, including the
    // "markdown" default, goes through MentionHtmlText.
    var descFormato by remember { mutableStateOf("markdown") }
    var capitulos by remember { mutableStateOf<List<CapituloDto>>(emptyList()) }
    // Keyed by chapter id. A chapter whose sheets request was unsuccessful gets no entry, and
    // every reader falls back to an empty list.
    var hojasByCapitulo by remember { mutableStateOf<Map<String, List<HojaArtefaDto>>>(emptyMap()) }
    // Holds only chapters the user has toggled. A missing entry means the default (expanded only
    // for the first visible chapter). Because it is a snapshot state map, each write recomposes
    // the list.
    val expandedCaps = remember { mutableStateMapOf<String, Boolean>() }
    var searchQuery by remember { mutableStateOf("") }
    var publico by remember { mutableStateOf(false) }
    var loadError by remember { mutableStateOf(false) }

    // Restarts, cancelling the previous run, whenever manualId changes. Only loadError is cleared
    // at the start, so other fields keep their old values until new responses overwrite them.
    LaunchedEffect(manualId) {
        loadError = false
        try {
            val api = ApiClient.api

            // An unsuccessful response is ignored without setting loadError. Only a thrown
            // exception marks the load as failed.
            val resp = withContext(Dispatchers.IO) { manualResponse(api, manualId) }
            if (resp.isSuccessful) {
                // Fields are read with safe casts, so a missing key or a value of the wrong type
                // falls back to the default. For example, "publico" sent as the string "true"
                // yields false.
                val d = resp.body() ?: emptyMap()
                alias = d["alias"] as? String ?: ""
                descBreve = d["desc_breve"] as? String ?: ""
                desc = d["desc"] as? String ?: ""
                descFormato = d["desc_formato"] as? String ?: "markdown"
                publico = d["publico"] as? Boolean ?: false
            }

            // Runs even when the manual request was unsuccessful, so chapters can appear under a
            // blank title.
            val capsResp = withContext(Dispatchers.IO) { manualCapsResponse(api, manualId) }
            if (capsResp.isSuccessful) {
                capitulos = capsResp.body()?.results ?: emptyList()

                // Sheets collect in a local map that is published once after the loop. This keeps
                // the list from recomposing once per chapter.
                val hojasMap = mutableMapOf<String, List<HojaArtefaDto>>()
                for (cap in capitulos) {
                    // One request per chapter, made sequentially, so 10 chapters cost 10 round
                    // trips in a row. If one throws, capitulos is already set but hojasByCapitulo
                    // is not, so the chapters show 0 hojas.
                    val hojResp = withContext(Dispatchers.IO) { manualHojasResponse(api, cap) }
                    if (hojResp.isSuccessful) {
                        hojasMap[cap.id] = hojResp.body()?.results ?: emptyList()
                    }
                }
                hojasByCapitulo = hojasMap
            }
        } catch (e: CancellationException) {
            // Cancellation must propagate so a restarted or disposed effect stops. Otherwise the
            // generic catch below would record it as a load error and set isLoading.
            throw e
        } catch (_: Exception) {
            loadError = true
        }
        // Reached after a completed load or any caught non-cancellation failure. It never runs
        // after cancellation.
        isLoading = false
    }

    // Recomputed on every recomposition. A chapter stays if its own alias or any of its sheets'
    // aliases contains the query, ignoring case. Query "intro" keeps a chapter whose alias lacks
    // it but that has a sheet "Introducción".
    val filteredCapitulos = if (searchQuery.isBlank()) capitulos
        else capitulos.filter { cap ->
            val hojas = hojasByCapitulo[cap.id] ?: emptyList()
            cap.alias.contains(searchQuery, ignoreCase = true) ||
                hojas.any { it.alias.contains(searchQuery, ignoreCase = true) }
        }

    LazyColumn(
        modifier = modifier.fillMaxSize().background(Abior.bgPrimary),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        item {
            AbiorTopBar(onLogoClick = onLogoClick) {
                IconButton(onClick = onBack) { BackIcon() }
                // Falls back to "Manual" while the alias is blank, which includes the whole
                // loading phase.
                Text(
                    text = alias.ifBlank { "Manual" }, modifier = Modifier.weight(1f),
                    color = Abior.textPrimary, fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis, maxLines = 1,
                )
                NotificationBellAuto()
                Box(contentAlignment = Alignment.TopStart) {
                    // Remembered inside this item, so the menu's open state belongs to the top bar
                    // alone.
                    var menuExpanded by remember { mutableStateOf(false) }
                    IconButton(onClick = { menuExpanded = true }) { MoreIcon() }
                    DetailOptionsMenu(
                        expanded = menuExpanded,
                        onDismiss = { menuExpanded = false },
                        actions = defaultDetailMenuActions(
                            objectId = manualId, modelName = "artefa.manual",
                            shareText = alias, onEdit = onEdit,
                        ),
                    )
                }
            }
        }

        // Returning from the builder emits nothing else, so the search field and chapters never
        // appear with half-loaded data.
        if (isLoading) { item { LoadingPlaceholder() }; return@LazyColumn }

        // The message is shown above whatever content did load. The rest of the screen still
        // renders from current state.
        if (loadError) {
            item {
                Text(
                    "Error al cargar el manual",
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                    color = Abior.textMuted, fontSize = 14.sp,
                )
            }
        }

        item {
            Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
                Text(text = alias, color = Abior.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                if (descBreve.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(text = descBreve, color = Abior.textMuted, fontSize = 14.sp, lineHeight = 20.sp)
                }
            }
        }

        // Shown when there is text or an edit callback, so a manual with an empty description can
        // still be given content.
        if (desc.isNotBlank() || onEditContenido != null) {
            item {
                Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Contenido", color = Abior.textMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        if (onEditContenido != null) {
                            // onEditContenido is a parameter, so the null check above smart-casts
                            // it for this lambda.
                            IconButton(onClick = { onEditContenido(ArtefaKind.MANUAL, manualId) }) {
                                EditIcon()
                            }
                        }
                    }
                    if (desc.isNotBlank()) {
                        if (descFormato == "html") {
                            RichHtmlWebView(html = desc)
                        } else {
                            val bodyStyle = LocalTextStyle.current.copy(color = Abior.textPrimary, fontSize = 15.sp, lineHeight = 24.sp)
                            MentionHtmlText(text = desc, style = bodyStyle)
                        }
                    }
                }
            }
        }

        item {
            Box(modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp), contentAlignment = Alignment.TopStart) {
            // The callback only updates local state, so the toggle reflects the change without
            // reloading the manual.
            PublicoToggleSection("artefa/manuales", manualId, publico, onPublicoChanged = { publico = it })
            }
        }

        item {
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
                placeholder = { SearchPlaceholder() },
                leadingIcon = { SearchIcon() },
                trailingIcon = { if (searchQuery.isNotBlank()) IconButton(onClick = { searchQuery = "" }) { ClearIcon() } },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Abior.textPrimary,
                    unfocusedTextColor = Abior.textPrimary,
                    cursorColor = Abior.accentPrimary,
                    focusedBorderColor = Abior.accentPrimary,
                    unfocusedBorderColor = Abior.borderDefault,
                ),
            )
        }

        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.FormatListBulleted, null, modifier = Modifier.size(22.dp), tint = Color(0xFF7E57C2))
                Spacer(Modifier.width(8.dp))
                Text("Contenido", color = Abior.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(6.dp))
                // Counts all loaded chapters, not just the ones that pass the search filter.
                Text("${capitulos.size} capitulos", color = Abior.textMuted, fontSize = 14.sp)
            }
        }

        if (filteredCapitulos.isEmpty()) {
            item {
                Box(Modifier.fillMaxWidth().height(100.dp), contentAlignment = Alignment.Center) {
                    // Tells an empty search result apart from a manual that has no chapters.
                    Text(
                        if (searchQuery.isNotBlank()) "Sin resultados para \"$searchQuery\"" else "Sin capitulos",
                        color = Abior.textMuted,
                    )
                }
            }
        } else {
            // idx is the position in the filtered list. Searching therefore renumbers the badges
            // and moves the default expansion to the first match.
            for ((idx, cap) in filteredCapitulos.withIndex()) {
                // Example: with no toggles, filtered chapters A, B and C render as expanded,
                // collapsed, collapsed. Tapping A stores false for A, and later taps flip that
                // stored value.
                val isExpanded = expandedCaps[cap.id] ?: (idx == 0)
                val allHojas = hojasByCapitulo[cap.id] ?: emptyList()
                // Sheets are filtered by the same query. A chapter matched only by its own alias
                // therefore shows NoHojasPlaceholder when expanded.
                val hojas = if (searchQuery.isBlank()) allHojas
                    else allHojas.filter { it.alias.contains(searchQuery, ignoreCase = true) }

                // Prefixed keys keep chapter and sheet ids from colliding in one LazyColumn.
                // Compose rejects duplicate keys, so each id must be unique within its kind.
                item(key = "cap_${cap.id}") {
                    Surface(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 3.dp)
                            .clickable { expandedCaps[cap.id] = !isExpanded },
                        shape = RoundedCornerShape(12.dp), color = Abior.bgElevated,
                    ) {
                        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                modifier = Modifier.size(36.dp).clip(RoundedCornerShape(10.dp))
                                    .background(Color(0xFF7E57C2).copy(alpha = 0.12f)),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The number comes from the filtered position, not the chapter's
                                // position in the full manual.
                                Text("${idx + 1}", color = Color(0xFF7E57C2), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            }
                            Spacer(Modifier.width(12.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                Text(text = cap.alias, color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 2)
                                // Shows the chapter's total sheet count even when the search hides
                                // some of them.
                                Text("${allHojas.size} hojas", color = Abior.textMuted, fontSize = 12.sp)
                            }
                            Icon(
                                if (isExpanded) Icons.Filled.KeyboardArrowDown else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                null, modifier = Modifier.size(22.dp), tint = Abior.textMuted,
                            )
                        }
                    }
                }

                if (isExpanded) {
                    if (hojas.isEmpty()) {
                        // This item has no key, unlike chapters and sheets, so Compose identifies
                        // it by position.
                        item { NoHojasPlaceholder() }
                    }
                    for (hoja in hojas) {
                        item(key = "hoja_${hoja.id}") {
                            Surface(
                                onClick = { onHojaClick(hoja.id) },
                                modifier = Modifier.fillMaxWidth().padding(start = 44.dp, end = 20.dp, top = 2.dp, bottom = 2.dp),
                                shape = RoundedCornerShape(10.dp), color = Abior.bgPrimary,
                            ) {
                                Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Icon(Icons.Outlined.Description, null, modifier = Modifier.size(18.dp), tint = Color(0xFF7E57C2).copy(alpha = 0.7f))
                                    Spacer(Modifier.width(10.dp))
                                    Text(text = hoja.alias, modifier = Modifier.weight(1f), color = Abior.textPrimary, fontSize = 14.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, modifier = Modifier.size(18.dp), tint = Abior.textMuted)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
