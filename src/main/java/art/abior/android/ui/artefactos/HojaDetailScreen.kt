/*
 * Shows one sheet by id: it loads the sheet, then its public flag, then (when it belongs to a
 * chapter) the chapter's sibling sheets and the chapter's alias and public flag. All results live
 * in remembered Compose state that the effect fills in one request after another. While loading it
 * shows a spinner, and if no sheet was obtained it shows a not-found message with a back button.
 * Otherwise it renders a top bar with an options menu, a chapter label with position, the title, a
 * short description, a public toggle linked to the parent chapter, the content, and prev/next
 * buttons to neighbouring sheets. Navigation and editing are handed to caller callbacks.
 */
package art.abior.android.ui.artefactos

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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalTextStyle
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.HojaArtefaDto
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.MentionHtmlText
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.shared.PublicoToggleSection
import art.abior.android.ui.shared.RichHtmlWebView
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Callers drive navigation: onHojaClick receives a sibling's id, and a null onEditContenido hides
 * the content edit pencil.
 */
@Composable
fun HojaDetailScreen(
    hojaId: String,
    modifier: Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {},
    onEditContenido: ((ArtefaKind, String) -> Unit)? = null,
    onHojaClick: (String) -> Unit = {},
) {
    // These states are remembered without a key, so when hojaId changes they keep their old values
    // until the effect overwrites them; only isLoading is reset at the start of each run.
    var isLoading by remember { mutableStateOf(true) }
    var hoja by remember { mutableStateOf<HojaArtefaDto?>(null) }
    var siblingHojas by remember { mutableStateOf<List<HojaArtefaDto>>(emptyList()) }
    // An empty alias hides the whole chapter label row below.
    var capituloAlias by remember { mutableStateOf("") }
    var publico by remember { mutableStateOf(false) }
    var capituloId by remember { mutableStateOf<String?>(null) }
    // Null means the chapter's flag is unknown, either because there is no chapter or because the
    // flag was missing or not a Boolean; it is passed as parentPublico.
    var capituloPublico by remember { mutableStateOf<Boolean?>(null) }

    // Keyed on hojaId, so a new id cancels the running load and starts again; each request runs on
    // Dispatchers.IO and its result is written back on the effect's context.
    LaunchedEffect(hojaId) {
        isLoading = true
        try {
            val api = ApiClient.api

            // The sheet must load successfully before any of the other requests are made.
            val response = withContext(Dispatchers.IO) { hojaArtefaResponse(api, hojaId) }
            if (response.isSuccessful) {
                hoja = response.body()

                // Leer estado publico de la hoja
                try {
                    // The public flag comes from a separate untyped map response inside its own
                    // try, so a failure here leaves the sheet shown and publico unchanged; a
                    // missing or non-Boolean value becomes false.
                    val rawResp = withContext(Dispatchers.IO) {
                        hojaRawResponse(api, hojaId)
                    }
                    if (rawResp.isSuccessful) {
                        val data = rawResp.body()
                        publico = data?.get("publico") as? Boolean ?: false
                    }
                } catch (_: Exception) {}

                // Cargar hermanas + alias capitulo + capitulo_id
                val capId = hoja?.capitulo
                // Sibling and chapter requests only run for a sheet with a chapter; an exception
                // in them is caught by the outer catch, and hoja stays set, so the sheet still
                // renders.
                if (capId != null) {
                    capituloId = capId
                    val siblingsResp = withContext(Dispatchers.IO) {
                        hojaSiblingsResponse(api, capId)
                    }
                    if (siblingsResp.isSuccessful) {
                        // A null results list becomes empty, which hides the sibling navigation
                        // bar.
                        siblingHojas = siblingsResp.body()?.results ?: emptyList()
                    }

                    val capResp = withContext(Dispatchers.IO) {
                        hojaCapituloResponse(api, capId)
                    }
                    if (capResp.isSuccessful) {
                        val capData = capResp.body() ?: emptyMap()
                        // A missing or non-String alias becomes "", which hides the chapter label.
                        capituloAlias = capData["alias"] as? String ?: ""
                        capituloPublico = capData["publico"] as? Boolean
                    }
                }
            }
        } catch (_: Exception) {}
        // Runs after success or after any caught exception, so the spinner is replaced by either
        // content or the not-found view.
        isLoading = false
    }

    if (isLoading) {
        Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Abior.accentPrimary)
        }
        // Returning early composes nothing else until isLoading turns false and recomposition
        // happens.
        return
    }

    val h = hoja
    // Hoja is null when the sheet request failed, its body was null, or an exception occurred
    // before assignment.
    if (h == null) {
        // item falla o viene null
        Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = "Hoja no encontrada", color = Abior.textMuted, fontSize = 16.sp)
                Spacer(modifier = Modifier.height(16.dp))
                OutlinedButton(onClick = onBack, shape = RoundedCornerShape(12.dp)) { Text("Volver") }
            }
        }
        return
    }

    val siblings = siblingHojas
    // Gives -1 when the current sheet is not in the sibling list; then both neighbours come out
    // null.
    val currentIndex = siblings.indexOfFirst { it.id == hojaId }
    val prevHoja = if (currentIndex > 0) siblings[currentIndex - 1] else null
    // Example: with 3 siblings and currentIndex 2, the range is 0 until 2, so nextHoja is null
    // while prevHoja is index 1; with currentIndex 0, only nextHoja is set.
    val nextHoja = if (currentIndex in 0 until siblings.size - 1) siblings[currentIndex + 1] else null

    Column(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        // AbiorTopBar con notificaciones + menu contextual
        // Back + alias + notis + menu contextual
        AbiorTopBar(
            onLogoClick = onLogoClick,
            content = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver", Modifier.size(18.dp), Abior.textPrimary) }
                Text(text = h.alias, color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                NotificationBellAuto()
                Box {
                    // Menu open state is local to this Box, so it is not kept across the loading
                    // and not-found branches.
                    var menuOpen by remember { mutableStateOf(false) }
                    IconButton(onClick = { menuOpen = true }) { Icon(Icons.Default.MoreVert, "More", Modifier.size(18.dp), Abior.textPrimary) }
                    // The shared menu actions receive this sheet's id, the model name
                    // "artefa.hoja" and the alias as share text.
                    DetailOptionsMenu(expanded = menuOpen, onDismiss = { menuOpen = false }, actions = defaultDetailMenuActions(objectId = hojaId, modelName = "artefa.hoja", shareText = h.alias, onEdit = onEdit))
                }
            },
        )

        // weight(1f) makes the scrolling column take the height that remains, so the sibling bar
        // stays pinned at the bottom rather than scrolling away.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(modifier = Modifier.height(8.dp))

            // Alias capitulo padre + indice, dentro del scroll
            if (capituloAlias.isNotBlank()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Bookmark, null, Modifier.size(16.dp), tint = Color(0xFF7E57C2))
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(text = capituloAlias, color = Color(0xFF7E57C2), fontSize = 13.sp)
                    // The position appears only with more than one sibling, shown one-based; e.g.
                    // index 1 of 4 shows "2/4".
                    if (siblings.size > 1) {
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(text = "${currentIndex + 1}/${siblings.size}", color = Abior.textMuted, fontSize = 13.sp)
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
            }

            // Alias — 22sp Bold
            Text(text = h.alias, color = Abior.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, lineHeight = 28.sp)

            // descBreve — 15sp
            h.descBreve?.takeIf { it.isNotBlank() }?.let { desc ->
                Spacer(modifier = Modifier.height(6.dp))
                Text(text = desc, color = Abior.textMuted, fontSize = 15.sp, lineHeight = 22.sp)
            }

            // Boton publicar (hoja + capitulo padre)
            Spacer(modifier = Modifier.height(12.dp))
            // The toggle gets both the sheet's flag and the chapter's; the parent path is only
            // given when a chapter id is known. The parent callback ignores its argument and
            // locally marks the chapter public.
            PublicoToggleSection(
                apiPath = "artefa/hojas",
                objectId = hojaId,
                publico = publico,
                onPublicoChanged = { publico = it },
                parentPublico = capituloPublico,
                parentLabel = "capítulo padre",
                parentApiPath = if (capituloId != null) "artefa/capitulos" else null,
                parentObjectId = capituloId,
                onParentPublicoChanged = { capituloPublico = true },
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Contenido — header + lapiz
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = "Contenido", color = Abior.textMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // The pencil appears only when onEditContenido is supplied, and it passes the HOJA
                // kind with this sheet's id.
                onEditContenido?.let { editFn -> IconButton(onClick = { editFn(ArtefaKind.HOJA, hojaId) }) { Icon(Icons.Filled.Edit, "Editar contenido", Modifier.size(18.dp), Abior.textMuted) } }
            }

            // Null or blank content renders nothing under the header.
            h.contenido?.takeIf { it.isNotBlank() }?.let { contenido ->
                if (h.contenidoFormato == "html") {
                    // Only a format of exactly "html" uses the web view; any other value,
                    // including null, goes through MentionHtmlText.
                    RichHtmlWebView(html = contenido)
                } else {
                    MentionHtmlText(text = contenido, style = LocalTextStyle.current.copy(color = Abior.textPrimary, fontSize = 15.sp, lineHeight = 24.sp))
                }
            }

            Spacer(modifier = Modifier.height(24.dp))
        }

        // Navegacion hermanas
        if (prevHoja != null || nextHoja != null) {
            // The divider and bar appear only when at least one neighbour exists.
            HorizontalDivider(color = Abior.borderDefault)
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A missing side gets a 1dp Spacer, so SpaceBetween still pushes the remaining
                // button to its own edge.
                if (prevHoja != null) {
                    // Only the sibling's id is handed up; if the caller then passes that id as
                    // hojaId, the effect reruns and loads it.
                    TextButton(onClick = { onHojaClick(prevHoja.id) }) {
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, null, Modifier.size(20.dp), tint = Abior.accentPrimary)
                        Spacer(modifier = Modifier.width(4.dp))
                        // The label is capped at 140dp and ellipsized, so long aliases on both
                        // sides still fit in one row.
                        Text(text = prevHoja.alias, color = Abior.accentPrimary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.widthIn(max = 140.dp))
                    }
                } else { Spacer(modifier = Modifier.width(1.dp)) }

                if (nextHoja != null) {
                    TextButton(onClick = { onHojaClick(nextHoja.id) }) {
                        Text(text = nextHoja.alias, color = Abior.accentPrimary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.widthIn(max = 140.dp))
                        Spacer(modifier = Modifier.width(4.dp))
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(20.dp), tint = Abior.accentPrimary)
                    }
                } else { Spacer(modifier = Modifier.width(1.dp)) }
            }
        }
    }
}
