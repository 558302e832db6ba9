/*
 * Shows one module's details and the components that belong to it. ModuloDetailScreen loads the
 * module and then the components in one effect keyed on moduloId. The second request needs the
 * module's emprendimiento, so the two run in that order, and a spinner replaces the content until
 * both have finished. The component list lives in one MutableState that the screen reads and that
 * each card's obsolete action also receives, so a change there updates the list and its count on
 * the next recomposition. ModuloComponenteCard draws a single component and reports taps and its
 * menu action through callbacks, holding no data of its own beyond whether its menu is open.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.Extension
import androidx.compose.material.icons.outlined.Hub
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ComponenteDto
import art.abior.android.data.model.ModuloDto
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun ModuloDetailScreen(
    moduloId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {},
    onComponenteClick: (String) -> Unit = {},
) {
    // Stays null until a module response succeeds. Every read below falls back through ?. and ?:
    // so the header and body still render without it.
    var modulo by remember { mutableStateOf<ModuloDto?>(null) }
    // Kept as a MutableState object instead of only a delegated var, so the same state can be
    // passed to ComponenteObsoleteLauncher and changed from outside this function.
    val componentesState = remember { mutableStateOf<List<ComponenteDto>>(emptyList()) }
    // Delegates to componentesState, so reads here and writes made through the shared state are
    // the same value.
    var componentes by componentesState
    // Starts true so the first frame shows the spinner rather than an empty module.
    var isLoading by remember { mutableStateOf(true) }
    var menuExpanded by remember { mutableStateOf(false) }
    // Scope tied to this composition; it is handed to each card's obsolete action so that work is
    // cancelled when the screen leaves.
    val scope = rememberCoroutineScope()

    // Keyed on moduloId, so a new id cancels the running load and starts another. The same id
    // across recompositions does not reload.
    LaunchedEffect(moduloId) {
        try {
            val api = ApiClient.api
            // Each request runs on the IO dispatcher while the state writes after it happen back on
            // the composition's coroutine.
            val modResp = withContext(Dispatchers.IO) {
                fetchModulo(api, moduloId)
            }
            if (modResp.isSuccessful) {
                // A successful response with no body becomes an empty map, so every field takes
                // its fallback below.
                val data = modResp.body() ?: emptyMap()
                // Each field is read with as? String, so a missing key or a value of another type
                // gets the default. For example, a numeric "status" becomes "propuesta", and
                // absent "emprendimiento" or "artefacto" stay null. The id falls back to the
                // requested moduloId.
                modulo = ModuloDto(
                    id = data["id"] as? String ?: moduloId,
                    alias = data["alias"] as? String ?: "",
                    descBreve = data["desc_breve"] as? String ?: "",
                    desc = data["desc"] as? String ?: "",
                    status = data["status"] as? String ?: "propuesta",
                    prioridad = data["prioridad"] as? String ?: "media",
                    emprendimiento = data["emprendimiento"] as? String,
                    artefacto = data["artefacto"] as? String,
                )
            }

            // Components are requested by the module's emprendimiento, not by module. If the
            // module was not loaded, the request is still made with an empty string.
            val empId = modulo?.emprendimiento ?: ""
            val compResp = withContext(Dispatchers.IO) {
                api.getComponentes(empId)
            }
            if (compResp.isSuccessful) {
                // The server result is narrowed on the client to entries whose modulo equals
                // moduloId. For example, if 5 components come back and 2 match, only those 2 are
                // shown and the header count reads 2. A missing body gives an empty list.
                componentes = compResp.body()?.results?.filter { it.modulo == moduloId } ?: emptyList()
            }
        } catch (_: Exception) {}
        // Placed after the try, so the spinner is cleared whether the requests succeeded, returned
        // an error status, or threw.
        isLoading = false
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Abior.bgPrimary),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Volver", tint = Abior.textPrimary)
            }
            // weight(1f) lets the title take the leftover width, which pushes the bell and the
            // overflow button to the end of the row.
            Text(
                text = "Detalle de Modulo",
                modifier = Modifier.weight(1f),
                color = Abior.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
            NotificationBellAuto()
            Box {
                IconButton(onClick = { menuExpanded = true }) {
                    Icon(Icons.Default.MoreVert, "Más opciones", tint = Abior.textPrimary)
                }
                // Before the module loads, shareText is an empty string. It becomes the alias once
                // modulo is set, because the menu recomposes with the new state.
                DetailOptionsMenu(
                    expanded = menuExpanded,
                    onDismiss = { menuExpanded = false },
                    actions = defaultDetailMenuActions(
                        objectId = moduloId,
                        modelName = "modulo",
                        shareText = modulo?.alias ?: "",
                        onEdit = onEdit,
                    ),
                )
            }
        }

        // The header row stays visible in both branches; only the body swaps between the spinner
        // and the list.
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                item {
                    Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                        Spacer(modifier = Modifier.height(8.dp))

                        // Turns a status code into a label by capitalising the first letter, then
                        // replacing underscores with spaces. For example, "en_revision" becomes
                        // "En revision", and a null module shows "Propuesta".
                        val status = modulo?.status ?: "propuesta"
                        val statusLabel = status.replaceFirstChar { it.uppercase() }
                            .replace('_', ' ')
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(12.dp))
                                .background(Abior.accentPrimary.copy(alpha = 0.15f))
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                        ) {
                            Text(
                                statusLabel,
                                color = Abior.accentPrimary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }

                        Spacer(modifier = Modifier.height(12.dp))

                        Text(
                            text = modulo?.alias ?: "",
                            color = Abior.textPrimary,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                        )

                        // isNullOrBlank is true when modulo itself is null, so the !! on the next
                        // lines is only reached when both the module and descBreve are non-null.
                        if (!modulo?.descBreve.isNullOrBlank()) {
                            Spacer(modifier = Modifier.height(6.dp))
                            Text(
                                text = modulo!!.descBreve!!,
                                color = Abior.textMuted,
                                fontSize = 15.sp,
                                lineHeight = 22.sp,
                            )
                        }

                        // Same guard as for descBreve: the full description box appears only for a
                        // non-blank desc, which makes the !! below safe to reach.
                        if (!modulo?.desc.isNullOrBlank()) {
                            Spacer(modifier = Modifier.height(8.dp))
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp),
                                color = Abior.bgElevated,
                            ) {
                                Text(
                                    modulo!!.desc!!,
                                    modifier = Modifier.padding(16.dp),
                                    color = Abior.textSecondary,
                                    fontSize = 14.sp,
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(20.dp))
                    }
                }

                item {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Outlined.Extension,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = Abior.accentPrimary,
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            "Componentes",
                            color = Abior.textPrimary,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        // Reads the shared list, so the count drops as soon as a component is
                        // removed from componentesState.
                        Text(
                            "${componentes.size}",
                            color = Abior.textMuted,
                            fontSize = 15.sp,
                        )
                    }
                }

                if (componentes.isEmpty()) {
                    item {}
                } else {
                    // Keying by id keeps each card's remembered menu state attached to its own
                    // component when another card is removed from the middle of the list.
                    items(componentes, key = { it.id }) { comp ->
                        ModuloComponenteCard(
                            comp = comp,
                            onClick = { onComponenteClick(comp.id) },
                            // Marks it obsolete on the server and, once that succeeds, removes the card.
                            onHacerObsoleto = ComponenteObsoleteLauncher(scope, comp, componentesState),
                        )
                    }
                }

                item {}
            }
        }
    }
}

@Composable
private fun ModuloComponenteCard(
    comp: ComponenteDto,
    onClick: () -> Unit = {},
    onHacerObsoleto: () -> Unit = {},
) {
    // Any non-null artefactoRef marks the component as an artefact. That choice drives both the
    // icon and the colour of the badge below.
    val isArtefacto = comp.artefactoRef != null
    // Local to each card, so opening one card's menu does not affect the others.
    var menuExpanded by remember { mutableStateOf(false) }

    // The whole card is clickable through Surface's onClick. The overflow button inside handles
    // its own taps separately.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 4.dp),
        shape = RoundedCornerShape(14.dp),
        color = Abior.bgElevated,
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Artefacts get the Hub icon on an accentPrimary tint. Other components get the
            // Extension icon on an accentSuccess tint, both at 15% alpha for the background.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        if (isArtefacto) Abior.accentPrimary.copy(alpha = 0.15f)
                        else Abior.accentSuccess.copy(alpha = 0.15f)
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (isArtefacto) Icons.Outlined.Hub else Icons.Outlined.Extension,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = if (isArtefacto) Abior.accentPrimary else Abior.accentSuccess,
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                // Limited to one line with an ellipsis so a long alias cannot push the overflow
                // button out of the row.
                Text(
                    comp.alias,
                    color = Abior.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The short description is optional and, when present, capped at two lines.
                if (!comp.descBreve.isNullOrBlank()) {
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = comp.descBreve,
                        color = Abior.textMuted,
                        fontSize = 12.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Box {
                IconButton(onClick = { menuExpanded = true }, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.MoreVert, "Opciones del componente", tint = Abior.textMuted)
                }
                DropdownMenu(
                    expanded = menuExpanded,
                    onDismissRequest = { menuExpanded = false },
                ) {
                    // The menu is closed before the callback runs. That way it is not left
                    // expanded if the action changes or removes this card.
                    DropdownMenuItem(
                        text = { Text("Hacer obsoleto") },
                        onClick = {
                            menuExpanded = false
                            onHacerObsoleto()
                        },
                        leadingIcon = { Icon(Icons.Outlined.Archive, null) },
                    )
                }
            }
        }
    }
}
