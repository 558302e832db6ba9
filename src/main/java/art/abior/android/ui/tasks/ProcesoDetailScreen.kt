/*
 * Shows the detail view for one process, identified by procesoId. ProcesoDetailScreen keeps every
 * loaded value in remembered state. A LaunchedEffect fills that state from ApiClient in a fixed
 * order: the process fields, then its procedimientos, then each one's pasos in parallel, then its
 * acceptance criteria. Until the effect clears isLoading, a spinner is drawn in place of the
 * content. The content shows the process header, a procedimiento-to-paso tree ordered by
 * statusRank, the versioning section and a read-only criteria checklist. The two private row
 * composables draw the tree levels, and taps go back to the caller as ids through the click
 * callbacks.
 */
package art.abior.android.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.AccountTree
import androidx.compose.material.icons.outlined.FactCheck
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Terminal
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CriterioAceptacionDto
import art.abior.android.data.model.ProcedPasoDto
import art.abior.android.data.model.ProcedimientoDto
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.shared.VersioningSection
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Stateless towards navigation: back, edit and the tree taps are all passed out through the
 * callbacks, and the screen loads its own data from procesoId.
 */
@Composable
fun ProcesoDetailScreen(
    procesoId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {},
    onProcedimientoClick: (String) -> Unit = {},
    onProcedPasoClick: (String) -> Unit = {},
) {
    // These text fields start as empty strings, so until the process loads, or if it fails, the
    // header shows an empty title and the blank-checked sections stay hidden.
    var alias by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var prompt by remember { mutableStateOf("") }
    var contexto by remember { mutableStateOf("") }
    // The status fields stay null when the server omits them; statusColor and statusLabel receive
    // that null directly.
    var status by remember { mutableStateOf<String?>(null) }
    var statusEdicion by remember { mutableStateOf<String?>(null) }
    var versionActualLabel by remember { mutableStateOf<String?>(null) }
    var procedimientos by remember { mutableStateOf<List<ProcedimientoDto>>(emptyList()) }
    // The keys are the String half of each pair from fetchPasosByProcedimiento, and the rendering
    // looks them up by proc.id.
    var pasosByProcedimiento by remember { mutableStateOf<Map<String, List<ProcedPasoDto>>>(emptyMap()) }
    var criterios by remember { mutableStateOf<List<CriterioAceptacionDto>>(emptyList()) }
    // Starts true so the first frame shows the spinner instead of empty content.
    var isLoading by remember { mutableStateOf(true) }
    var menuExpanded by remember { mutableStateOf(false) }

    // Keyed on procesoId, so the effect is relaunched, and the previous run cancelled, when a
    // different id is passed in.
    LaunchedEffect(procesoId) {
        try {
            // The steps in this block run one after another, so an exception in any of them skips
            // every later step of this try, but not the criteria block below.
            val api = ApiClient.api

            // The network call runs on the IO dispatcher, and the state assignments after it run
            // back in the effect's own context.
            val procResp = withContext(Dispatchers.IO) { api.getProceso(procesoId) }
            // A non-successful response changes nothing, so the fields keep their initial values.
            if (procResp.isSuccessful) {
                // A null body becomes an empty map, so every lookup below misses: text fields
                // become "" and the nullable ones become null.
                val data = procResp.body() ?: emptyMap()
                // The safe cast also turns a present but non-string value into the fallback. For
                // example, a numeric alias yields "".
                alias = data["alias"] as? String ?: ""
                desc = data["desc"] as? String ?: ""
                prompt = data["prompt"] as? String ?: ""
                contexto = data["contexto"] as? String ?: ""
                status = data["status"] as? String
                statusEdicion = data["status_edicion"] as? String
                versionActualLabel = data["version_actual_label"] as? String
            }

            val procedResp = withContext(Dispatchers.IO) { api.getProcedimientosByProceso(procesoId) }
            if (procedResp.isSuccessful) {
                // A successful response with a null body or null results gives an empty list,
                // which skips the pasos fetch below.
                procedimientos = procedResp.body()?.results ?: emptyList()
            }

            // Reads the state just assigned above, so this check sees the list from this same run.
            if (procedimientos.isNotEmpty()) {
                // Fetches every procedimiento's pasos in parallel. coroutineScope waits for all of
                // them, and if one fetch throws, the others are cancelled and the exception
                // reaches the outer catch. pasosByProcedimiento is then left empty, but the
                // process fields and procedimientos already set are kept.
                val pasosPairs = coroutineScope {
                    // Awaiting in the map's order keeps the pairs in the same order as
                    // procedimientos. If two pairs share a key, toMap keeps the last one.
                    procedimientos.map { p ->
                        async { fetchPasosByProcedimiento(api, p) }
                    }.map { it.await() }
                }
                pasosByProcedimiento = pasosPairs.toMap()
            }
        } catch (_: Exception) {}

        // Criteria are loaded even when the process data failed
        try {
            // The criteria are queried by the entity type "proceso" together with the id, not
            // through a process-specific endpoint.
            val crResp = withContext(Dispatchers.IO) { ApiClient.api.getCriteriosAceptacion("proceso", procesoId) }
            if (crResp.isSuccessful) {
                criterios = crResp.body()?.results ?: emptyList()
            }
        } catch (_: Exception) {}
        // Runs after both try blocks whatever they caught, so the spinner always gives way to the
        // content, even when every request failed.
        isLoading = false
    }

    Column(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        // TopBar
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back arrow only calls onBack. The screen does no navigation itself.
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, null)
            }
            Text("Detalle de Proceso", color = Abior.textPrimary, fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            NotificationBellAuto()

            // The button and the options menu share one Box, and the menu's visibility is driven
            // only by menuExpanded. The button sets it to true and onDismiss sets it back to
            // false.
            Box {
                IconButton(onClick = { menuExpanded = true }) { Icon(Icons.Default.MoreVert, null) }
                DetailOptionsMenu(
                    expanded = menuExpanded,
                    onDismiss = { menuExpanded = false },
                    actions = defaultDetailMenuActions(procesoId, "proceso", alias, onEdit),
                )
            }
        }

        // The whole body below the top bar switches on isLoading, so no partial content shows
        // while requests are still pending.
        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
        } else {
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp),
            ) {
                Spacer(modifier = Modifier.height(12.dp))

                // Status badge
                val badgeColor = statusColor(status)
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(badgeColor.copy(alpha = 0.15f))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                ) { Text(statusLabel(status), color = badgeColor, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }

                Spacer(modifier = Modifier.height(12.dp))

                // The alias is drawn even when empty, unlike the optional sections below.
                Text(alias, color = Abior.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)

                // isNotBlank also hides a whitespace-only description, along with its spacer.
                if (desc.isNotBlank()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(desc, color = Abior.textMuted, fontSize = 15.sp, lineHeight = 22.sp)
                }

                // The prompt and context sections follow the same pattern: a header row, then the
                // text in an elevated rounded surface, shown only for non-blank values.
                if (prompt.isNotBlank()) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.Terminal, null, tint = Abior.accentPrimary, modifier = Modifier.size(18.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Prompt", color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = Abior.bgElevated) {
                        Text(prompt, color = Abior.textSecondary, fontSize = 14.sp, lineHeight = 22.sp,
                            modifier = Modifier.padding(16.dp))
                    }
                }

                if (contexto.isNotBlank()) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.Info, null, tint = Abior.accentPrimary, modifier = Modifier.size(18.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Contexto", color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = Abior.bgElevated) {
                        Text(contexto, color = Abior.textSecondary, fontSize = 14.sp, lineHeight = 22.sp,
                            modifier = Modifier.padding(16.dp))
                    }
                }

                // Procedimientos tree: Proceso > Proced > Pasos.
                if (procedimientos.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(20.dp))
                    // Sums pasos across every procedimiento. For example, three procedimientos
                    // with 2, 0 and 4 pasos read "3 · 6 pasos", and with no pasos at all only "3"
                    // is shown.
                    val pasoCount = pasosByProcedimiento.values.sumOf { it.size }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Outlined.AccountTree, null,
                            tint = Abior.accentPrimary, modifier = Modifier.size(20.dp),
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Procedimientos", color = Abior.textPrimary, fontSize = 17.sp,
                            fontWeight = FontWeight.Bold)
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = "${procedimientos.size}" +
                                if (pasoCount > 0) " · $pasoCount pasos" else "",
                            color = Abior.textMuted, fontSize = 13.sp,
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))

                    // sortedBy is stable, so procedimientos with the same rank keep the order the
                    // server returned.
                    val sortedProcedimientos = procedimientos.sortedBy { statusRank(it.status) }
                    sortedProcedimientos.forEachIndexed { index, proc ->
                        ProcedimientoTreeRow(
                            alias = proc.alias,
                            status = proc.status,
                            onClick = { onProcedimientoClick(proc.id) },
                        )
                        // A procedimiento with no entry in the map, for example because the pasos
                        // fetch threw, draws no paso rows.
                        val pasos = pasosByProcedimiento[proc.id].orEmpty()
                        // The pasos are ranked by the same statusRank rule, but only within their
                        // own procedimiento.
                        val sortedPasos = pasos.sortedBy { statusRank(it.status) }
                        sortedPasos.forEach { paso ->
                            ProcedPasoTreeRow(
                                alias = paso.alias,
                                status = paso.status,
                                onClick = { onProcedPasoClick(paso.id) },
                            )
                        }
                        // Adds a gap between procedimiento groups but not after the last one. With
                        // 3 groups, lastIndex is 2, so gaps follow indexes 0 and 1.
                        if (index < sortedProcedimientos.lastIndex) {
                            Spacer(Modifier.height(6.dp))
                        }
                    }
                }

                Spacer(modifier = Modifier.height(20.dp))
                // The section gets the publish and list-versions calls as lambdas bound to
                // procesoId, and publishing sends the notes under the "notas" key.
                VersioningSection(
                    statusEdicion = statusEdicion,
                    versionActualLabel = versionActualLabel,
                    publicar = { notas -> ApiClient.api.publicarProceso(procesoId, mapOf("notas" to notas)) },
                    listVersiones = { ApiClient.api.getProcesoVersiones(procesoId) },
                )

                // The block is skipped for an empty list, so the counter never shows 0/0.
                if (criterios.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(20.dp))
                    // The counter turns green only when every criterion is met. For example, 3/3
                    // is green and 2/3 stays muted.
                    val cumplidos = criterios.count { it.cumplido }
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.FactCheck, null, tint = Abior.accentPrimary, modifier = Modifier.size(20.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Criterios", color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.width(6.dp))
                        Text("$cumplidos/${criterios.size}",
                            color = if (cumplidos == criterios.size) Color(0xFF4CAF50) else Abior.textMuted,
                            fontSize = 15.sp)
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    criterios.forEach { c ->
                        Surface(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                            shape = RoundedCornerShape(12.dp), color = Abior.bgElevated) {
                            Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                // A null onCheckedChange makes the Checkbox display-only, so the
                                // checklist cannot be toggled from this screen.
                                Checkbox(checked = c.cumplido, onCheckedChange = null,
                                    colors = CheckboxDefaults.colors(checkedColor = Color(0xFF4CAF50), uncheckedColor = Abior.textMuted))
                                Spacer(Modifier.width(8.dp))
                                Column(modifier = Modifier.weight(1f)) {
                                    // Met criteria are dimmed, which leaves the unmet ones
                                    // standing out.
                                    Text(c.alias, color = if (c.cumplido) Abior.textMuted else Abior.textPrimary,
                                        fontSize = 14.sp, fontWeight = FontWeight.Medium)
                                    // The "Obligatorio" tag is added under the alias only for
                                    // mandatory criteria, whether or not they are met.
                                    if (c.obligatorio) Text("Obligatorio", color = Color(0xFFFF9800), fontSize = 11.sp)
                                }
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}

/**
 * Top-level tree row: a status-colored dot inside a faint ring of the same color, the alias taking
 * the free width, and the status label at the end. The clip comes before clickable so the press
 * ripple is rounded, and the padding comes after it so the touch area includes the padding.
 */
@Composable
private fun ProcedimientoTreeRow(alias: String, status: String?, onClick: () -> Unit) {
    val color = statusColor(status)
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).clickable(onClick = onClick).padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(16.dp).clip(CircleShape).background(color.copy(alpha = 0.18f)),
            contentAlignment = Alignment.Center) {
            Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(color))
        }
        Spacer(Modifier.width(10.dp))
        Text(alias, color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium,
            modifier = Modifier.weight(1f))
        Text(statusLabel(status), color = color, fontSize = 11.sp)
    }
}

/**
 * Nested paso row. The 28dp start padding is applied before clip and clickable, so the indent sits
 * outside the tappable area and only the row itself responds. Unlike the procedimiento row, it
 * shows status only as a colored dot, with no label.
 */
@Composable
private fun ProcedPasoTreeRow(alias: String, status: String?, onClick: () -> Unit) {
    val color = statusColor(status)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 28.dp)
            .clip(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("└", color = Abior.textMuted, fontSize = 12.sp)
        Spacer(Modifier.width(6.dp))
        Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(color))
        Spacer(Modifier.width(8.dp))
        Text(alias, color = Abior.textSecondary, fontSize = 13.sp, modifier = Modifier.weight(1f))
    }
}

/**
 * Gives a sort rank from the status's position in statusOrder. A null status is ranked as
 * "sin_iniciar", and a status missing from statusOrder gets 99, which places it after the listed
 * ones while keeping its relative order, because sortedBy is stable.
 */
private fun statusRank(status: String?): Int {
    val idx = statusOrder.indexOf(status ?: "sin_iniciar")
    return if (idx == -1) 99 else idx
}
