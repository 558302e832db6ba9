/*
 * Shows the details of one procedure, identified by procedimientoId, as a single scrollable
 * Compose screen. A LaunchedEffect loads three things on the IO dispatcher: the procedure as a
 * loose string-keyed map, its steps, and its acceptance criteria. Each result lands in remembered
 * state, and each state write recomposes the screen. Until loading ends only the top bar and a
 * spinner are drawn. After that, the content is built from the map by reading fields with safe
 * casts, and an optional section appears only when its fields hold something other than empty or
 * default values. The steps list and the criteria list come last, and taps on a step and the menu
 * actions go back to the caller through callbacks.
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
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Calculate
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.FactCheck
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Schedule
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
import art.abior.android.ui.shared.DetailFieldsCard
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.shared.SectionHeader
import art.abior.android.ui.shared.VersioningSection
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.shared.formatDateTime
import art.abior.android.ui.shared.formatNum
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Does no navigation itself: onBack, onEdit and onProcedPasoClick are invoked as given, and all
 * three default to doing nothing.
 */
@Composable
fun ProcedimientoDetailScreen(
    procedimientoId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {},
    onProcedPasoClick: (String) -> Unit = {},
) {
    // Holds the raw procedure JSON as a map. Every displayed field is pulled from it by key, so
    // missing keys or wrong types fall back to empty text or are hidden instead of failing.
    var data by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    var pasos by remember { mutableStateOf<List<ProcedPasoDto>>(emptyList()) }
    var criterios by remember { mutableStateOf<List<CriterioAceptacionDto>>(emptyList()) }
    // Starts true so the first frame shows the spinner. It is set to false once, after both fetch
    // blocks have finished or failed.
    var isLoading by remember { mutableStateOf(true) }
    // Controls only the overflow menu in the top bar. The MoreVert button opens it and the menu's
    // onDismiss closes it.
    var menuExpanded by remember { mutableStateOf(false) }

    // Keyed on procedimientoId, so a new id cancels this coroutine and starts a fresh load.
    // isLoading is not set back to true here, so the previous content stays on screen until the
    // new responses arrive.
    LaunchedEffect(procedimientoId) {
        try {
            // withContext moves the blocking network calls off the main thread. The state
            // assignments after each call run back on the effect's own context.
            val resp = withContext(Dispatchers.IO) {
                ApiClient.api.getProcedimiento(procedimientoId)
            }
            // A non-2xx response leaves data unchanged. A successful response with a null body
            // gives an empty map, so every section below falls back to placeholders.
            if (resp.isSuccessful) data = resp.body() ?: emptyMap()
            // Cargar pasos del procedimiento
            val pasosResp = withContext(Dispatchers.IO) {
                fetchProcedPasos(ApiClient.api, procedimientoId)
            }
            if (pasosResp.isSuccessful) pasos = pasosResp.body()?.results ?: emptyList()
        } catch (_: Exception) {}
        // Sits in its own try, so the criteria are still requested when the procedure or steps
        // load throws. Any exception is swallowed and criterios simply stays empty.
        try {
            val crResp = withContext(Dispatchers.IO) {
                fetchCriteriosAceptacion(procedimientoId)
            }
            if (crResp.isSuccessful) criterios = crResp.body()?.results ?: emptyList()
        } catch (_: Exception) {}
        // Runs whether or not the calls succeeded, so the screen never stays stuck on the spinner
        // after a failure. It then shows whatever state was filled, possibly nothing.
        isLoading = false
    }

    // The `as?` casts turn a missing key, a null or a non-string value into "". The isNotBlank
    // checks below then hide the matching block.
    val alias = data["alias"] as? String ?: ""
    val descBreve = data["desc_breve"] as? String ?: ""
    val desc = data["desc"] as? String ?: ""
    val prompt = data["prompt"] as? String ?: ""
    val contexto = data["contexto"] as? String ?: ""
    val contenido = data["contenido"] as? String ?: ""
    // Left nullable on purpose: statusColor and statusLabel receive null when the map has no
    // status string.
    val status = data["status"] as? String

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Abior.bgPrimary),
    ) {
        // Top bar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.Outlined.ArrowBack, contentDescription = "Volver", tint = Abior.textSecondary)
            }
            Text(
                text = "Detalle de Procedimiento",
                color = Abior.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            NotificationBellAuto()
            Box {
                IconButton(onClick = { menuExpanded = true }) {
                    Icon(Icons.Outlined.MoreVert, contentDescription = "Opciones", tint = Abior.textSecondary)
                }
                DetailOptionsMenu(
                    expanded = menuExpanded,
                    onDismiss = { menuExpanded = false },
                    actions = defaultDetailMenuActions(procedimientoId, "procedimiento", alias, onEdit),
                )
            }
        }

        // While loading, only the top bar and a centred spinner are composed.
        if (isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
            // Column is an inline lambda, so this return leaves the whole composable. Nothing
            // below it, including the scrollable content, is composed while isLoading is true.
            return
        }

        // verticalScroll comes before padding, so the horizontal padding applies inside the
        // scrolling area.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            Spacer(Modifier.height(12.dp))

            // Status badge
            val statusColor = statusColor(status)
            // The badge background is the same status colour at 15% alpha, with the label drawn in
            // the full colour.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(statusColor.copy(alpha = 0.15f))
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                Text(
                    text = statusLabel(status),
                    color = statusColor,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            Spacer(Modifier.height(12.dp))

            // Title
            Text(
                text = alias,
                color = Abior.textPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
            )

            // Each optional text is wrapped together with its own Spacer, so a blank field leaves
            // no extra gap.
            if (descBreve.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = descBreve,
                    color = Abior.textSecondary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
            }

            if (desc.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(
                text = desc,
                color = Abior.textMuted,
                    fontSize = 15.sp,
                    lineHeight = 22.sp,
                )
            }

            // Contenido
            if (contenido.isNotBlank()) {
                // The contenido, prompt and contexto blocks share the same header-plus-card
                // pattern and are each skipped when their string is blank.
                SectionHeader(Icons.Outlined.Description, "Contenido")
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Abior.bgElevated,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        text = contenido,
                        modifier = Modifier.padding(16.dp),
                        color = Abior.textSecondary,
                        fontSize = 14.sp,
                    )
                }
            }

            // Prompt
            if (prompt.isNotBlank()) {
                SectionHeader(Icons.Outlined.Terminal, "Prompt")
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Abior.bgElevated,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        text = prompt,
                        modifier = Modifier.padding(16.dp),
                        color = Abior.textSecondary,
                        fontSize = 14.sp,
                        lineHeight = 22.sp,
                    )
                }
            }

            // Contexto
            if (contexto.isNotBlank()) {
                SectionHeader(Icons.Outlined.Info, "Contexto")
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Abior.bgElevated,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        text = contexto,
                        modifier = Modifier.padding(16.dp),
                        color = Abior.textSecondary,
                        fontSize = 14.sp,
                        lineHeight = 22.sp,
                    )
                }
            }

            // Fechas programadas
            val fechaActivacion = formatDateTime(data["fecha_activacion"] as? String)
            // Each date is passed through formatDateTime before the check below, so the emptiness
            // test compares the formatted output and not the raw field.
            val fechaInicio = formatDateTime(data["fecha_inicio"] as? String)
            val fechaFin = formatDateTime(data["fecha_fin"] as? String)
            val fechaLimite = formatDateTime(data["fecha_limite"] as? String)
            if (listOf(fechaActivacion, fechaInicio, fechaFin, fechaLimite).any { it != "\u2014" }) {
                SectionHeader(Icons.Outlined.Schedule, "Programacion")
                DetailFieldsCard(
                    fields = listOf(
                        "Activacion" to fechaActivacion,
                        "Inicio" to fechaInicio,
                        "Fin" to fechaFin,
                        "Limite" to fechaLimite,
                    ),
                )
            }

            // Estimaciones
            val estTiempoOpt = (data["est_tiempo_opt"] as? Number)?.toDouble()
            val estTiempoPeor = (data["est_tiempo_peor"] as? Number)?.toDouble()
            val estDineroOpt = (data["est_dinero_opt"] as? Number)?.toDouble()
            val estDineroPeor = (data["est_dinero_peor"] as? Number)?.toDouble()
            // `toInt` truncates decimals, so a cantidad of 2.7 is shown as 2.
            val cantidad = (data["cantidad"] as? Number)?.toInt()
            // Nulls are dropped before the comparison. The block appears when any estimate is
            // non-zero or when cantidad differs from 1, with a null cantidad treated as 1. For
            // example, all estimates at 0.0 and cantidad 1 hides the block, while cantidad 3 shows
            // it even if every estimate is 0.0.
            if (listOfNotNull(estTiempoOpt, estTiempoPeor, estDineroOpt, estDineroPeor)
                    .any { it != 0.0 } || (cantidad ?: 1) != 1
            ) {
                SectionHeader(Icons.Outlined.Calculate, "Estimaciones")
                DetailFieldsCard(
                    fields = listOf(
                        "Tiempo (optimista)" to (estTiempoOpt?.let { "${formatNum(it)} h" } ?: "\u2014"),
                        "Tiempo (peor caso)" to (estTiempoPeor?.let { "${formatNum(it)} h" } ?: "\u2014"),
                        "Dinero (optimista)" to (estDineroOpt?.let { "\$${formatNum(it)}" } ?: "\u2014"),
                        "Dinero (peor caso)" to (estDineroPeor?.let { "\$${formatNum(it)}" } ?: "\u2014"),
                        "Cantidad" to (cantidad?.toString() ?: "\u2014"),
                    ),
                )
            }

            // Vinculos
            val linkProceso = data["proceso"] as? String
            // These fields are only shown, truncated, as text. They are not made clickable or
            // resolved to names here.
            val linkAsignado = data["asignado_a"] as? String
            val linkUserAdmin = data["user_admin"] as? String
            val linkCreatedBy = data["created_by"] as? String
            val linkEmprendimiento = data["emprendimiento"] as? String
            // The section appears as soon as any one of the five fields is a string. Each value
            // shown keeps only its first eight characters through take(8), and shorter strings are
            // shown whole.
            if (listOfNotNull(linkProceso, linkAsignado, linkUserAdmin, linkCreatedBy, linkEmprendimiento).isNotEmpty()) {
                SectionHeader(Icons.Outlined.Link, "Vinculos")
                DetailFieldsCard(
                    fields = listOf(
                        "Proceso" to (linkProceso?.take(8) ?: "\u2014"),
                        "Asignado a" to (linkAsignado?.take(8) ?: "\u2014"),
                        "Admin" to (linkUserAdmin?.take(8) ?: "\u2014"),
                        "Creado por" to (linkCreatedBy?.take(8) ?: "\u2014"),
                        "Emprendimiento" to (linkEmprendimiento?.take(8) ?: "\u2014"),
                    ),
                )
            }

            // Recursos vinculados (conteos)
            val recArtefactos = (data["artefacto"] as? List<*>)?.size ?: 0
            // Only list values count. A missing key or a non-list value gives a size of 0.
            val recArver = (data["arver"] as? List<*>)?.size ?: 0
            val recEstacion = (data["estacion"] as? List<*>)?.size ?: 0
            // If all three counts are zero the section is hidden. Otherwise all three rows are
            // shown, including any that are zero.
            if (recArtefactos + recArver + recEstacion > 0) {
                SectionHeader(Icons.Outlined.Inventory2, "Recursos vinculados")
                DetailFieldsCard(
                    fields = listOf(
                        "Artefactos" to recArtefactos.toString(),
                        "Versiones" to recArver.toString(),
                        "Estaciones" to recEstacion.toString(),
                    ),
                )
            }

            // Auditoria
            val auditCreado = data["created_at"] as? String
            val auditActualizado = formatDateTime(data["updated"] as? String)
            // The block is shown if either audit value is present: a non-blank creation string or
            // an update date that formatted to something other than the placeholder.
            if (!auditCreado.isNullOrBlank() || auditActualizado != "\u2014") {
                SectionHeader(Icons.Outlined.History, "Auditoria")
                DetailFieldsCard(
                    fields = listOf(
                        "Creado" to (auditCreado ?: "\u2014"),
                        "Actualizado" to auditActualizado,
                    ),
                )
            }

            Spacer(Modifier.height(20.dp))

            // Pasos del procedimiento
            val stepsDone = pasos.count { it.status == "terminado" }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Checklist, contentDescription = null, modifier = Modifier.size(20.dp), tint = Abior.accentPrimary)
                Spacer(Modifier.width(8.dp))
                Text("Pasos", color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(6.dp))
                Text("$stepsDone/${pasos.size}", color = Abior.textMuted, fontSize = 14.sp)
            }
            Spacer(Modifier.height(8.dp))

            // Unlike the optional sections above, the Pasos header is always shown, and an empty
            // list shows a "Sin pasos" card instead.
            if (pasos.isEmpty()) {
                Surface(shape = RoundedCornerShape(12.dp), color = Abior.bgElevated, modifier = Modifier.fillMaxWidth()) {
                    Text(
                        "Sin pasos",
                        modifier = Modifier.padding(16.dp),
                        color = Abior.textMuted,
                        fontSize = 13.sp,
                    )
                }
            } else {
                // Steps are ordered by the position of their status in statusOrder, and a null
                // status is treated as "sin_iniciar". A status not found in statusOrder gets index
                // -1, which is mapped to 99 so it sorts after every known status. sortedBy is
                // stable, so steps with the same status keep the order the server returned them
                // in.
                val sortedPasos = pasos.sortedBy { paso ->
                    statusOrder.indexOf(paso.status ?: "sin_iniciar").let { if (it == -1) 99 else it }
                }
                // This is a plain forEach inside a Column rather than a lazy list, so every step
                // is composed at once.
                sortedPasos.forEach { paso ->
                    val pStatus = paso.status ?: "sin_iniciar"
                    val pColor = statusColor(pStatus)
                    val isDone = pStatus == "terminado"
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { onProcedPasoClick(paso.id) }
                            .padding(horizontal = 4.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            modifier = Modifier.size(24.dp).clip(CircleShape).background(pColor.copy(alpha = 0.15f)),
                            contentAlignment = Alignment.Center,
                        ) {
                            // A finished step shows a check mark in its status colour. Any other
                            // step shows a small filled dot in that colour.
                            if (isDone) Icon(Icons.Outlined.Check, contentDescription = null, modifier = Modifier.size(14.dp), tint = pColor)
                            else Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(pColor))
                        }
                        Spacer(Modifier.width(12.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(paso.alias, color = if (isDone) Abior.textMuted else Abior.textPrimary, fontSize = 15.sp)
                            if (!paso.descBreve.isNullOrBlank()) {
                                // The isNullOrBlank check just above guards this `!!`. The short
                                // description is cut to a single line.
                                Text(paso.descBreve!!, color = Abior.textMuted, fontSize = 12.sp, maxLines = 1)
                            }
                        }
                        Icon(Icons.Outlined.ChevronRight, contentDescription = null, modifier = Modifier.size(18.dp), tint = Abior.textMuted)
                    }
                }
            }

            // Versionado
            Spacer(Modifier.height(20.dp))
            // The publish and list lambdas are remembered per procedimientoId, so
            // VersioningSection gets the same function instances across recompositions and new
            // ones only when the id changes.
            VersioningSection(
                statusEdicion = data["status_edicion"] as? String,
                versionActualLabel = data["version_actual_label"] as? String,
                publicar = remember(procedimientoId) {
                    { notas -> ApiClient.api.publicarProcedimiento(procedimientoId, mapOf("notas" to notas)) }
                },
                listVersiones = remember(procedimientoId) {
                    { ApiClient.api.getProcedimientoVersiones(procedimientoId) }
                },
            )

            // Criterios de aceptacion
            if (criterios.isNotEmpty()) {
                Spacer(Modifier.height(20.dp))
                // Counts the criteria marked cumplido, which gives the numerator of the header
                // ratio.
                val done = criterios.count { it.cumplido }
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.FactCheck, contentDescription = null, modifier = Modifier.size(20.dp), tint = Abior.accentPrimary)
                    Spacer(Modifier.width(8.dp))
                    Text("Criterios", color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(6.dp))
                    val progressText = "$done/${criterios.size}"
                    // The ratio turns green only when every criterion is met. Because this block
                    // is reached only with at least one criterion, an empty 0/0 case never shows
                    // as complete.
                    val progressColor = if (done == criterios.size) Color(0xFF4CAF50) else Abior.textMuted
                    Text(progressText, color = progressColor, fontSize = 15.sp)
                }
                Spacer(Modifier.height(8.dp))
                criterios.forEach { crit ->
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = Abior.bgElevated,
                        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                    ) {
                        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Passing null for onCheckedChange makes the checkbox display-only: it
                            // reflects cumplido but cannot be toggled from this screen.
                            Checkbox(
                                checked = crit.cumplido,
                                onCheckedChange = null,
                                colors = CheckboxDefaults.colors(
                                    checkedColor = Color(0xFF4CAF50),
                                    uncheckedColor = Abior.textMuted,
                                ),
                            )
                            Spacer(Modifier.width(8.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    crit.alias,
                                    color = if (crit.cumplido) Abior.textMuted else Abior.textPrimary,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                                // Mandatory criteria get an extra orange "Obligatorio" line under
                                // the alias. Optional ones show the alias alone.
                                if (crit.obligatorio) {
                                    Text("Obligatorio", color = Color(0xFFFF9800), fontSize = 11.sp)
                                }
                            }
                        }
                    }
                }
            }

            // Leaves bottom space so the last criterion or section can scroll clear of the screen
            // edge.
            Spacer(Modifier.height(32.dp))
        }
    }
}
