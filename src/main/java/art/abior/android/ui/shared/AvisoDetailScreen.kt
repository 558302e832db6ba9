/*
 * Shows one aviso by id: a header with back, a bell and an Editar/Archivar menu, then its badges,
 * title, texts, dates and the objects it is linked to. A coroutine keyed on the id fetches the
 * aviso as a loose map on the IO dispatcher. It turns the map into an AvisoDto, using defaults for
 * missing keys, and into a separate list of targets, and only then clears the loading flag. That
 * targets list is one MutableState shared with AvisoTargetsSection, so the loaded list, the link
 * search and the add and remove actions all read and write the same list.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import art.abior.android.data.model.AvisoTargetDto
import art.abior.android.data.model.SearchResultDto
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.AvisoDto
import art.abior.android.data.remote.RetrofitClient
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * An urgente tipo is always red whatever its color; otherwise the Spanish color name picks the
 * shade, and null or any unknown name falls back to the same blue as azul. For example urgente
 * with verde gives red, and info with morado gives blue.
 */
private fun avisoColor(color: String?, tipo: String?): Color {
    if (tipo == "urgente") return Color(0xFFE53935)
    return when (color) {
        "rojo" -> Color(0xFFE53935)
        "verde" -> Color(0xFF4CAF50)
        "amarillo" -> Color(0xFFFFC107)
        "azul" -> Color(0xFF2196F3)
        else -> Color(0xFF2196F3)
    }
}

/**
 * Known tipo codes get a display label; an unknown code is shown as it came, and only a null tipo
 * becomes Info, so recordatorio gives Recordatorio while aviso_x stays aviso_x.
 */
private fun tipoLabel(tipo: String?): String = when (tipo) {
    "info" -> "Informativo"
    "advertencia" -> "Advertencia"
    "urgente" -> "Urgente"
    "recordatorio" -> "Recordatorio"
    else -> tipo ?: "Info"
}

// ── Aviso Detail Screen ──

@Composable
fun AvisoDetailScreen(
    avisoId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {},
    onArchived: () -> Unit = {},
) {
    // Stays null when the request fails or is unsuccessful, which leaves the body below the header
    // empty.
    var aviso by remember { mutableStateOf<AvisoDto?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var menuExpanded by remember { mutableStateOf(false) }
    // Held as a State object rather than a delegated var so it can be handed to
    // AvisoTargetsSection and the actions it calls, which then share this screen's list.
    val targets = remember { mutableStateOf<List<AvisoTargetDto>>(emptyList()) }
    // Coroutines launched here, including a pending archive call, are cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Keyed on avisoId, so it runs once per id and is cancelled and restarted if the id changes.
    LaunchedEffect(avisoId) {
        try {
            val resp = withContext(Dispatchers.IO) { RetrofitClient.api.getAviso(avisoId) }
            if (resp.isSuccessful) {
                // A successful response with no body becomes an empty map, which yields an aviso
                // with the given avisoId and all defaults: blank texts, tipo info, color azul,
                // active and not archived.
                val d = resp.body() ?: emptyMap()
                aviso = AvisoDto(
                    id = d["id"] as? String ?: avisoId,
                    alias = d["alias"] as? String ?: "",
                    descBreve = d["desc_breve"] as? String ?: "",
                    desc = d["desc"] as? String ?: "",
                    tipo = d["tipo"] as? String ?: "info",
                    color = d["color"] as? String ?: "azul",
                    activo = d["activo"] as? Boolean ?: true,
                    archivado = d["archivado"] as? Boolean ?: false,
                    fechaInicio = d["fecha_inicio"] as? String,
                    fechaFin = d["fecha_fin"] as? String,
                )
                // The element type of the targets entry cannot be checked at runtime; a missing or
                // non-list value gives an empty list, and each map becomes a target whose id
                // defaults to an empty string and whose other fields stay null when absent.
                @Suppress("UNCHECKED_CAST")
                targets.value = (d["targets"] as? List<Map<String, Any?>>).orEmpty().map {
                    AvisoTargetDto(it["id"] as? String ?: "", it["content_type_model"] as? String, it["object_id"] as? String, it["target_alias"] as? String)
                }
            }
        } catch (_: Exception) { }
        // Reached after a success, an unsuccessful response or a caught exception alike, so the
        // spinner ends in each case; errors show no message.
        isLoading = false
    }

    Column(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Atrás",
                    tint = Abior.textPrimary, modifier = Modifier.size(24.dp))
            }
            Text("Detalle de Aviso", modifier = Modifier.weight(1f),
                color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            NotificationBellAuto()
            Box {
                IconButton(onClick = { menuExpanded = true }) {
                    Icon(Icons.Outlined.MoreVert, "Más opciones",
                        tint = Abior.textMuted, modifier = Modifier.size(24.dp))
                }
                // Open only while menuExpanded is true; tapping outside the menu sets it back to
                // false.
                DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                    DropdownMenuItem(text = { Text("Editar") }, onClick = { menuExpanded = false; onEdit() },
                        leadingIcon = { Icon(Icons.Outlined.Edit, null, Modifier.size(18.dp)) })
                    // Closes the menu first, then archives in the screen's scope; the context and
                    // onArchived are passed to archivarAvisoAndNotify rather than called here.
                    DropdownMenuItem(text = { Text("Archivar") }, onClick = {
                        menuExpanded = false
                        scope.launch { archivarAvisoAndNotify(context, onArchived, avisoId) }
                    },
                        leadingIcon = { Icon(Icons.Outlined.Archive, null, Modifier.size(18.dp)) })
                }
            }
        }

        if (isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
        } else {
            // When loading finished without an aviso, this leaves the outer Column early, so only
            // the header is shown.
            val a = aviso ?: return@Column

            Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
                Spacer(modifier = Modifier.height(8.dp))

                // Badges row
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Tipo badge
                    val tipoColor = avisoColor(a.color, a.tipo)
                    // The badge uses one color twice: at 15% opacity for the pill and at full
                    // strength for its text.
                    Box(modifier = Modifier.clip(RoundedCornerShape(12.dp))
                        .background(tipoColor.copy(alpha = 0.15f))
                        .padding(horizontal = 12.dp, vertical = 6.dp)) {
                        Text(tipoLabel(a.tipo), color = tipoColor, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }

                    // Archived badge
                    if (a.archivado) {
                        // Shown beside the tipo badge only for archived avisos, in the same pill
                        // style but a fixed grey.
                        Box(modifier = Modifier.clip(RoundedCornerShape(12.dp))
                            .background(Color(0xFF9E9E9E).copy(alpha = 0.15f))
                            .padding(horizontal = 12.dp, vertical = 6.dp)) {
                            Text("Archivado", color = Color(0xFF9E9E9E), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))

                // Title
                Text(a.alias, color = Abior.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)

                // desc_breve below title
                if (!a.descBreve.isNullOrBlank()) {
                    // Omitted when desc_breve was missing or blank, since the load stores an empty
                    // string for a missing key.
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(a.descBreve, color = Abior.textMuted, fontSize = 15.sp, lineHeight = 22.sp)
                }

                // desc in a card/panel
                if (!a.desc.isNullOrBlank()) {
                    // The long description sits on an elevated surface and is likewise hidden when
                    // blank.
                    Spacer(modifier = Modifier.height(12.dp))
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Abior.bgElevated,
                    ) {
                        Text(a.desc, modifier = Modifier.padding(16.dp), color = Abior.textSecondary, fontSize = 14.sp, lineHeight = 22.sp)
                    }
                }

                // Dates row
                if (a.fechaInicio != null || a.fechaFin != null) {
                    Spacer(modifier = Modifier.height(16.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.CalendarToday, null, tint = Abior.textMuted, modifier = Modifier.size(16.dp))
                        Spacer(modifier = Modifier.width(6.dp))
                        // Gives "Desde X Hasta Y" when both dates exist and only "Desde X" or only
                        // "Hasta Y" when one does; the space is added only between two parts.
                        val datesText = buildString {
                            if (a.fechaInicio != null) append("Desde ${a.fechaInicio}")
                            if (a.fechaInicio != null && a.fechaFin != null) append(" ")
                            if (a.fechaFin != null) append("Hasta ${a.fechaFin}")
                        }
                        Text(datesText, color = Abior.textMuted, fontSize = 14.sp)
                    }
                }

                // Receives the shared targets state itself, not a copy of the list.
                AvisoTargetsSection(avisoId, targets)

                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}

/**
 * The objects an aviso is linked to, each unlinked by its "Quitar" ([removeAvisoTargetAction]); "Vincular
 * a…" searches the user's objects and links the one tapped ([addAvisoTargetAction]).
 */
@Composable
private fun AvisoTargetsSection(avisoId: String, targets: MutableState<List<AvisoTargetDto>>) {
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    var hits by remember { mutableStateOf<List<SearchResultDto>>(emptyList()) }
    // Restarts on each change of query, cancelling the search still in flight for the previous
    // text.
    LaunchedEffect(query) {
        // Fewer than two characters clears the hits without a request, and a failed call or a null
        // body also yields an empty list; so "ab" runs a search while "a" alone shows nothing.
        hits = if (query.length < 2) emptyList()
        else runCatching { withContext(Dispatchers.IO) { RetrofitClient.api.search(query).body()?.results } }.getOrNull().orEmpty()
    }
    Spacer(modifier = Modifier.height(16.dp))
    Text("Vinculado a", color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    targets.value.forEach { t ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Falls back to the object id, then to an empty string, when the target has no alias.
            Text(t.targetAlias ?: t.objectId.orEmpty(), Modifier.weight(1f), color = Abior.textSecondary, fontSize = 14.sp)
            // Each removal runs in a coroutine of this section's scope, which is cancelled if the
            // section leaves composition.
            TextButton(onClick = { scope.launch { removeAvisoTargetAction(t, targets) } }) { Text("Quitar", color = Abior.accentDanger) }
        }
    }
    OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), label = { Text("Vincular a…") }, singleLine = true)
    hits.forEach { hit ->
        Text(hit.alias, Modifier.fillMaxWidth().clickable {
            // Clearing the query restarts the search effect with an empty string, which empties
            // the hit list, so the suggestions vanish as soon as one is tapped.
            query = ""
            // The link is made from the hit's type, id and alias together with the shared targets
            // state; the tap does not wait for it to finish.
            scope.launch { addAvisoTargetAction(avisoId, hit.type, hit.id, hit.alias, targets) }
        }.padding(vertical = 10.dp), color = Abior.textPrimary, fontSize = 14.sp)
    }
}
