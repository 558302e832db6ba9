/*
 * Shows one procedure step loaded by id. A LaunchedEffect fetches the step through ApiClient on
 * the IO dispatcher and copies the response map into remembered state holders. The Column below
 * reads those holders to draw the status badge, the texts, the assignment card, the IoT,
 * consumption and versioning sections, and the auto-consume switch. Publishing through the
 * versioning section bumps a counter that re-keys the effect, so the step is fetched again. While
 * showIotDialog is true, an AlertDialog edits iotState, and its confirm button saves it in a
 * coroutine on the screen's scope. The top-level helpers below read and write these holders, or
 * wrap clicks and text rows around them.
 */
package art.abior.android.ui.tasks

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Terminal
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.desar.consumo.ConsumosSection
import art.abior.android.ui.iot.IotFieldsState
import art.abior.android.ui.shared.AsignacionInfoCard
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.shared.VersioningSection
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.MutableState
import android.content.Context
import androidx.compose.foundation.layout.RowScope
import kotlinx.coroutines.launch
import art.abior.android.ui.iot.IotPasoFieldsSection
import kotlinx.coroutines.CoroutineScope

/**
 * procedPasoId is the single key for every request here: the load, the auto-consume update, the
 * IoT save, publishing and the version list. onBack is wired only to the arrow button. onEdit is
 * never called directly; it is handed to defaultDetailMenuActions.
 */
@Composable
fun ProcedPasoDetailScreen(
    procedPasoId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {},
) {
    // The text holders start as empty strings, so the isNotBlank checks below hide their sections
    // until a response fills them.
    val alias = remember { mutableStateOf("") }
    val desc = remember { mutableStateOf("") }
    val prompt = remember { mutableStateOf("") }
    val contexto = remember { mutableStateOf("") }
    val log = remember { mutableStateOf("") }
    // status, statusEdicion and versionActualLabel stay null when the key is missing or not a
    // String. Null is passed on as is to statusColor, statusLabel and VersioningSection.
    val status = remember { mutableStateOf<String?>(null) }
    val statusEdicion = remember { mutableStateOf<String?>(null) }
    val versionActualLabel = remember { mutableStateOf<String?>(null) }
    // Starts true so the spinner covers the first fetch. The effect sets it false after success or
    // failure, and nothing sets it back to true, so a reload after publishing keeps the old
    // content visible while it runs.
    val isLoading = remember { mutableStateOf(true) }
    // Toggled by the MoreVert button and cleared by the menu's onDismiss.
    val menuExpanded = remember { mutableStateOf(false) }

    // The assignment card is drawn only when asignadoANombre is non-blank. The other two values
    // may still be null when it shows.
    val asignadoANombre = remember { mutableStateOf<String?>(null) }
    val asignadoPorNombre = remember { mutableStateOf<String?>(null) }
    val asignadoAt = remember { mutableStateOf<String?>(null) }
    // Read from the "emprendimiento" key. It feeds ConsumosSection, the dialog's label and
    // IotPasoFields.
    val emprendimientoId = remember { mutableStateOf<String?>(null) }

    // Begins as a default IotFieldsState(). The loader replaces it only when the response carries
    // a non-blank actuator id.
    val iotState = remember { mutableStateOf(IotFieldsState()) }
    // The loader only ever sets this to true. IotSection and saveIotCommand receive the holder as
    // well.
    val iotConfigured = remember { mutableStateOf(false) }
    val showIotDialog = remember { mutableStateOf(false) }
    // These two are written after every successful load, whether or not an actuator is set, so
    // they can hold values even when iotState is still the default.
    val iotEsperarSeg = remember { mutableStateOf(0) }
    val iotModo = remember { mutableStateOf("auto") }
    val autoConsumir = remember { mutableStateOf(false) }
    // Bumped after a publish, so the paso is loaded again with its new version and edit status.
    val reload = remember { mutableIntStateOf(0) }

    // Coroutines launched here are tied to this composition. The switch, the IoT save and the
    // helpers that receive this scope all use it.
    val scope = rememberCoroutineScope()
    // Passed to the save helpers, which take an Android Context.
    val context = LocalContext.current

    // The effect is keyed on procedPasoId and reload, so it runs on first composition and again
    // whenever the id changes or a publish bumps reload. State fields are overwritten only when a
    // response succeeds. A failed reload leaves the previous step's values on screen.
    LaunchedEffect(procedPasoId, reload.intValue) {
        try {
            // Runs the request on Dispatchers.IO, so the network call does not block the main
            // thread.
            val resp = withContext(Dispatchers.IO) {
                ApiClient.api.getProcedPaso(procedPasoId)
            }
            if (resp.isSuccessful) {
                // A successful response with a null body becomes an empty map, so every field
                // falls back to its default instead of throwing.
                val body = resp.body() ?: emptyMap()
                // "as? String ?: """ turns a missing key, a null or a non-string value into "".
                // For example, a numeric alias of 5 shows as blank, not "5".
                alias.value = body["alias"] as? String ?: ""
                desc.value = body["desc"] as? String ?: ""
                prompt.value = body["prompt"] as? String ?: ""
                contexto.value = body["contexto"] as? String ?: ""
                log.value = body["log"] as? String ?: ""
                status.value = body["status"] as? String
                statusEdicion.value = body["status_edicion"] as? String
                versionActualLabel.value = body["version_actual_label"] as? String

                asignadoANombre.value = body["asignado_a_nombre"] as? String
                asignadoPorNombre.value = body["asignado_por_nombre"] as? String
                asignadoAt.value = body["asignado_at"] as? String
                emprendimientoId.value = body["emprendimiento"] as? String

                // A blank actuator id counts the same as a missing one. In either case
                // iotConfigured and iotState are left untouched.
                val iotActuadorId = body["iot_actuador"] as? String
                if (iotActuadorId != null && iotActuadorId.isNotBlank()) {
                    iotConfigured.value = true
                    @Suppress("UNCHECKED_CAST")
                    val payload = (body["iot_comando_payload"] as? Map<String, Any?>) ?: emptyMap()
                    val accion = (payload["accion"] as? String) ?: "on"
                    // toString keeps non-string values: a payload valor of 50 becomes "50". A
                    // missing or null valor becomes "".
                    val valor = payload["valor"]?.toString() ?: ""
                    // Casting to Number accepts any numeric type, so 30.0 becomes 30. A missing or
                    // non-numeric value gives 0.
                    val esperar = (body["iot_esperar_segundos"] as? Number)?.toInt() ?: 0
                    val modo = (body["iot_modo"] as? String) ?: "auto"
                    // The arguments are positional, so their order has to match the IotFieldsState
                    // constructor. accion and valor are both Strings, so a swap would still
                    // compile.
                    iotState.value = IotFieldsState(
                        true,
                        iotActuadorId,
                        accion,
                        valor,
                        esperar,
                        modo,
                    )
                }
                // The same values are read again outside the actuator check, so iotEsperarSeg and
                // iotModo follow the response even when no actuator is set.
                iotEsperarSeg.value = (body["iot_esperar_segundos"] as? Number)?.toInt() ?: 0
                iotModo.value = body["iot_modo"] as? String ?: "auto"
                // Only a real JSON boolean counts; any other value gives false.
                autoConsumir.value = body["auto_consumir"] as? Boolean ?: false
            }
        } catch (_: Exception) { }
        // Placed after the try/catch, so the spinner stops whether the request succeeded, returned
        // an error code or threw.
        isLoading.value = false
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Abior.bgPrimary),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // The top bar stays visible in both the loading and loaded states, because it sits outside
        // the isLoading branch.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = null,
                )
            }
            // weight(1f) lets the title take the remaining width, which pushes the bell and the
            // menu button to the end.
            Text(
                text = "Detalle de Paso",
                modifier = Modifier.weight(1f),
                color = Abior.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
            NotificationBellAuto()
            // The Box anchors DetailOptionsMenu to the MoreVert button, so the dropdown opens next
            // to it.
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = { menuExpanded.value = !menuExpanded.value }) {
                    Icon(
                        imageVector = Icons.Default.MoreVert,
                        contentDescription = null,
                    )
                }
                // The actions are rebuilt on every recomposition with the current alias, so the
                // menu sees the loaded alias, not the empty initial one.
                val menuActions = defaultDetailMenuActions(
                    procedPasoId,
                    "procedpaso",
                    alias.value,
                    onEdit,
                )
                DetailOptionsMenu(
                    expanded = menuExpanded.value,
                    onDismiss = { menuExpanded.value = false },
                    actions = menuActions,
                )
            }
        }

        // While loading, only the spinner fills the area below the bar. Every section, and the IoT
        // and auto-consume controls, appear only after isLoading is cleared.
        if (isLoading.value) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
        } else {
            // verticalScroll is applied before the padding, so the whole padded column scrolls as
            // a single block.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(Modifier.height(12.dp))

                // The badge background uses statusColor at 15% alpha behind text in the full
                // color, so both stay tied to the same status value.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(statusColor(status.value).copy(alpha = 0.15f))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = statusLabel(status.value),
                        color = statusColor(status.value),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }

                Spacer(Modifier.height(12.dp))
                Text(
                    text = alias.value,
                    color = Abior.textPrimary,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The description is optional. When it is blank, both the text and its spacer are
                // skipped, so no empty gap is left.
                if (desc.value.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = desc.value,
                        color = Abior.textMuted,
                        fontSize = 15.sp,
                        lineHeight = 22.sp,
                    )
                }

                // isNullOrBlank covers both a missing name (null) and an empty one.
                if (!asignadoANombre.value.isNullOrBlank()) {
                    Spacer(Modifier.height(10.dp))
                    AsignacionInfoCard(
                        asignadoANombre = asignadoANombre.value,
                        asignadoPorNombre = asignadoPorNombre.value,
                        asignadoAt = asignadoAt.value,
                    )
                }

                // Prompt, Contexto and Log share one layout: an icon and bold title row, then the
                // value in an elevated rounded Surface. Each block is drawn only when its text is
                // non-blank.
                if (prompt.value.isNotBlank()) {
                    Spacer(Modifier.height(12.dp))
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.Terminal,
                            contentDescription = null,
                            tint = Abior.accentPrimary,
                            modifier = Modifier.size(18.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = "Prompt",
                            color = Abior.textPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    androidx.compose.material3.Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Abior.bgElevated,
                    ) {
                        Text(
                            text = prompt.value,
                            modifier = Modifier.padding(12.dp),
                            color = Abior.textPrimary,
                            fontSize = 13.sp,
                        )
                    }
                }

                // Same layout as the prompt block, with the Info icon.
                if (contexto.value.isNotBlank()) {
                    Spacer(Modifier.height(12.dp))
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.Info,
                            contentDescription = null,
                            tint = Abior.accentPrimary,
                            modifier = Modifier.size(18.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = "Contexto",
                            color = Abior.textPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    androidx.compose.material3.Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Abior.bgElevated,
                    ) {
                        Text(
                            text = contexto.value,
                            modifier = Modifier.padding(12.dp),
                            color = Abior.textPrimary,
                            fontSize = 13.sp,
                        )
                    }
                }

                // Same layout as the prompt block, with the History icon, for the step's log text.
                if (log.value.isNotBlank()) {
                    Spacer(Modifier.height(12.dp))
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.History,
                            contentDescription = null,
                            tint = Abior.accentPrimary,
                            modifier = Modifier.size(18.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = "Log",
                            color = Abior.textPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    androidx.compose.material3.Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Abior.bgElevated,
                    ) {
                        Text(
                            text = log.value,
                            modifier = Modifier.padding(12.dp),
                            color = Abior.textPrimary,
                            fontSize = 13.sp,
                        )
                    }
                }

                Spacer(Modifier.height(20.dp))
                // IotSection receives the same holders that the loader and the dialog use.
                // Anything it writes to them, such as showIotDialog, is seen by this screen.
                IotSection(scope, procedPasoId, context, iotConfigured, showIotDialog, iotState, iotModo, iotEsperarSeg)

                Spacer(Modifier.height(20.dp))
                // emprendimientoId may still be null here if the response lacked it; the section
                // then receives an empty id.
                art.abior.android.ui.desar.consumo.ConsumosSection(
                    procedpasoId = procedPasoId,
                    emprendimientoId = emprendimientoId.value.orEmpty(),
                )
                Spacer(Modifier.height(8.dp))
                // The switch row sits right after the consumption section, inside its own elevated
                // Surface.
                androidx.compose.material3.Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = Abior.bgElevated,
                ) {
                    AutoConsumirRow(scope, procedPasoId, context, autoConsumir)
                }

                Spacer(Modifier.height(20.dp))
                // The publicar lambda calls the API and, when the response succeeds, increments
                // reload, which re-runs the LaunchedEffect. also returns the response unchanged to
                // VersioningSection.
                VersioningSection(
                    statusEdicion = statusEdicion.value,
                    versionActualLabel = versionActualLabel.value,
                    publicar = { notas ->
                        ApiClient.api.publicarProcedPaso(procedPasoId, mapOf("notas" to notas)).also { if (it.isSuccessful) reload.intValue++ }
                    },
                    listVersiones = { ApiClient.api.getProcedPasoVersiones(procedPasoId) },
                )

                Spacer(Modifier.height(32.dp))
            }
        }
    }

    // The dialog is composed only while showIotDialog is true. Tapping outside and Cancelar both
    // just clear the flag.
    if (showIotDialog.value) {
        // The confirm button does not clear showIotDialog itself. It passes that flag, the IoT
        // holders and the id to saveIotCommand in a coroutine on the screen's scope.
        AlertDialog(
            onDismissRequest = { showIotDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch { saveIotCommand(context, iotState, procedPasoId, iotConfigured, iotEsperarSeg, iotModo, showIotDialog) }
                }) {
                    Text(text = "Guardar")
                }
            },
            dismissButton = {
                TextButton(onClick = { showIotDialog.value = false }) {
                    Text(text = "Cancelar")
                }
            },
            title = { Text(text = "IoT") },
            text = {
                Column {
                    // A null emprendimientoId is shown as "-".
                    Text(
                        text = "Emprendimiento: ${emprendimientoId.value ?: "-"}",
                        color = Abior.textMuted,
                        fontSize = 13.sp,
                    )
                    Spacer(Modifier.height(8.dp))
                    // Each edit replaces iotState at once through onChange. Cancelar only hides
                    // the dialog, so edits made before cancelling stay in iotState.
                    IotPasoFields(emprendimientoId.value.orEmpty(), iotState.value) { iotState.value = it }
                }
            },
        )
    }
}

// Top-level helpers of the step detail screen: small accessors and setters for the screen's
// remembered state, empty actions, menu toggles, and composable text rows that display stored values.

fun emptyAction() {}

// region state accessors
private fun readAlias(s: MutableState<String?>) = s.value
/**
 * Every read/write pair in this region only reads or assigns value on the holder passed in.
 * Writing through the holder is what makes the composables that read it recompose.
 */
private fun writeAlias(s: MutableState<String?>, v: String?) { s.value = v }

private fun readDesc(s: MutableState<String?>) = s.value
private fun writeDesc(s: MutableState<String?>, v: String?) { s.value = v }

private fun readPrompt(s: MutableState<String>) = s.value
private fun writePrompt(s: MutableState<String>, v: String) { s.value = v }

private fun readContexto(s: MutableState<String>) = s.value
private fun writeContexto(s: MutableState<String>, v: String) { s.value = v }

private fun readLog(s: MutableState<String>) = s.value
private fun writeLog(s: MutableState<String>, v: String) { s.value = v }

private fun readStatus(s: MutableState<String>) = s.value
private fun writeStatus(s: MutableState<String>, v: String) { s.value = v }

private fun readStatusEdicion(s: MutableState<String?>) = s.value
private fun writeStatusEdicion(s: MutableState<String?>, v: String?) { s.value = v }

private fun readVersionActualLabel(s: MutableState<String?>) = s.value
private fun writeVersionActualLabel(s: MutableState<String?>, v: String?) { s.value = v }

private fun readIsLoading(s: MutableState<Boolean>) = s.value
private fun writeIsLoading(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun readMenuExpanded(s: MutableState<Boolean>) = s.value
private fun writeMenuExpanded(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun readAsignadoANombre(s: MutableState<String?>) = s.value
private fun writeAsignadoANombre(s: MutableState<String?>, v: String?) { s.value = v }

private fun readAsignadoPorNombre(s: MutableState<String?>) = s.value
private fun writeAsignadoPorNombre(s: MutableState<String?>, v: String?) { s.value = v }

private fun readAsignadoAt(s: MutableState<String?>) = s.value
private fun writeAsignadoAt(s: MutableState<String?>, v: String?) { s.value = v }

private fun readEmprendimientoId(s: MutableState<String?>) = s.value
private fun writeEmprendimientoId(s: MutableState<String?>, v: String?) { s.value = v }

private fun readIotState(s: MutableState<IotFieldsState>) = s.value
private fun writeIotState(s: MutableState<IotFieldsState>, v: IotFieldsState) { s.value = v }

private fun readIotConfigured(s: MutableState<Boolean>) = s.value
private fun writeIotConfigured(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun readShowIotDialog(s: MutableState<Boolean>) = s.value
private fun writeShowIotDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun readIotEsperarSeg(s: MutableState<Int>) = s.value
private fun writeIotEsperarSeg(s: MutableState<Int>, v: Int) { s.value = v }

private fun readIotModo(s: MutableState<String>) = s.value
private fun writeIotModo(s: MutableState<String>, v: String) { s.value = v }

private fun readAutoConsumir(s: MutableState<Boolean>) = s.value
private fun writeAutoConsumir(s: MutableState<Boolean>, v: Boolean) { s.value = v }
/**
 * These fix the flag to true or false through writeMenuExpanded, unlike the inline toggle on the
 * MoreVert button.
 */
private fun expandMenu(s: MutableState<Boolean>) { writeMenuExpanded(s, true) }
private fun collapseMenu(s: MutableState<Boolean>) { writeMenuExpanded(s, false) }

// endregion

// ---------------------------------------------------------------------------
// Sections
// ---------------------------------------------------------------------------

@Composable
private fun PromptText(prompt: MutableState<String>) {
    // Reading through readPrompt inside composition still subscribes this Text to the holder, so
    // it redraws when the prompt changes.
    Text(
        text = readPrompt(prompt),
        color = Abior.textSecondary,
        fontSize = 14.sp,
        lineHeight = 22.sp,
        modifier = Modifier.padding(16.dp),
    )
}

@Composable
private fun ContextoText(contexto: MutableState<String>) {
    // Same styling as PromptText, for the contexto holder.
    Text(
        text = readContexto(contexto),
        color = Abior.textSecondary,
        fontSize = 14.sp,
        lineHeight = 22.sp,
        modifier = Modifier.padding(16.dp),
    )
}

@Composable
private fun LogText(log: MutableState<String>) {
    // Uses a smaller font and line height (13sp/20sp) than the prompt and contexto rows.
    Text(
        text = readLog(log),
        color = Abior.textSecondary,
        fontSize = 13.sp,
        lineHeight = 20.sp,
        modifier = Modifier.padding(16.dp),
    )
}

private fun onIotButtonClick(
    showIotDialog: MutableState<Boolean>
) {
    // Only raises the flag. The AlertDialog at the end of ProcedPasoDetailScreen reacts to it.
    showIotDialog.value = true
}

@Composable
private fun IotButtonLabel(
    iotConfigured: MutableState<Boolean>,
    textButtonScope: RowScope
) {
    // The label depends only on iotConfigured: "Editar" when an actuator is set, "+ Agregar"
    // otherwise.
    Text(
        text = if (iotConfigured.value) "Editar" else "+ Agregar",
        fontSize = 12.sp,
    )
}

/**
 * Returns as soon as the coroutine is launched. sendIotCommand runs later in the given scope and
 * is cancelled with it.
 */
internal fun onIotActionClick(
    scope: kotlinx.coroutines.CoroutineScope,
    context: Context,
    procedPasoId: String
) {
    scope.launch {
        sendIotCommand(context, procedPasoId)
    }
}

/**
 * Toggle "Auto-consumir al terminar".
 */
@Composable
private fun AutoConsumirRow(
    scope: kotlinx.coroutines.CoroutineScope,
    procedPasoId: String,
    context: android.content.Context,
    autoConsumir: MutableState<Boolean>
) {
    // The text column takes weight(1f), so the Switch is pushed to the end of the row whatever the
    // description's length.
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "Auto-consumir al terminar",
                color = Abior.textPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                "Si está activo, el Paso materializado descontará inventario automáticamente al cambiar status a terminado.",
                color = Abior.textMuted,
                fontSize = 11.sp,
            )
        }
        // The change lambda is remembered, keyed on scope, id and context. autoConsumir is not a
        // key, but it is the same remembered holder on every recomposition, so the captured
        // reference stays valid.
        Switch(
            checked = autoConsumir.value,
            onCheckedChange = remember(scope, procedPasoId, context) {
                {
                        newValue ->
                    onAutoConsumirChange(scope, autoConsumir, newValue) { updateAutoConsumir(it, context, procedPasoId, autoConsumir) }
                    Unit
                }
            }
        )
    }
}

// Aplica el nuevo valor de autoConsumir al instante y lo guarda en segundo plano.
private fun onAutoConsumirChange(
    scope: CoroutineScope,
    autoConsumir: MutableState<Boolean>,
    newValue: Boolean,
    save: suspend (Boolean) -> Unit,
) {
    // The state is set before the save is launched, so the UI reflects the new value immediately;
    // a failed save (updateAutoConsumir) sets it back.
    autoConsumir.value = newValue
    // The launch does not wait for the save, so the switch callback returns at once and repeated
    // taps can start overlapping saves.
    scope.launch {
        save(newValue)
    }
}

/**
 * Closes the dialog by clearing the same flag that AlertDialog checks.
 */
private fun closeIotDialog(showIotDialog: MutableState<Boolean>) {
    showIotDialog.value = false
}

/**
 * Contenido del dialogo de IoT del paso: explicacion y campos de configuracion.
 */
@Composable
private fun IotPasoFields(
    emprendimientoId: String,
    iotState: IotFieldsState,
    onChange: (IotFieldsState) -> Unit,
) {
    // Reusamos el IotPasoFieldsSection compartido. El subtitle deja claro que
    // esto dispara al EJECUTARSE el paso (no al crear la tarea).
    Column {
        // Tells the user that the command fires when a running procedure reaches this step,
        // according to the chosen mode.
        Text(
            "Cuando un Procedimiento se ejecute y llegue a este paso, " +
                "ABIor disparara un comando IoT segun el modo elegido.",
            color = Abior.textMuted,
            fontSize = 12.sp,
        )
        Spacer(Modifier.height(8.dp))
        // The arguments are positional: the id, the current state, the change callback and a fixed
        // true.
        IotPasoFieldsSection(
            emprendimientoId,
            iotState,
            onChange,
            true,
        )
    }
}

/**
 * The save runs with the iotState value captured when the button was composed, so the button has
 * to recompose after each edit to save the latest fields.
 */
@Composable
private fun IotConfigureButton(
    scope: CoroutineScope,
    procedPasoId: String,
    context: Context,
    iotState: IotFieldsState,
    onIotConfigured: (Boolean) -> Unit,
    onIotEsperarSeg: (String?) -> Unit,
    onIotModo: (String?) -> Unit,
    onCloseDialog: () -> Unit,
    save: suspend (Context, String, IotFieldsState) -> Result<Unit>,
) {
    TextButton(
        onClick = {
            scope.launch {
                iotConfigureClick(
                    procedPasoId = procedPasoId,
                    context = context,
                    iotState = iotState,
                    onIotConfigured = onIotConfigured,
                    onIotEsperarSeg = onIotEsperarSeg,
                    onIotModo = onIotModo,
                    onCloseDialog = onCloseDialog,
                    save = save,
                )
            }
        }
    ) {
        Text("Guardar", color = Abior.accentPrimary)
    }
}

/**
 * Suspends until save returns a Result. Only on success does it call the callbacks. On failure, no
 * callback runs and the dialog stays open.
 */
private suspend fun iotConfigureClick(
    procedPasoId: String,
    context: Context,
    iotState: IotFieldsState,
    onIotConfigured: (Boolean) -> Unit,
    onIotEsperarSeg: (String?) -> Unit,
    onIotModo: (String?) -> Unit,
    onCloseDialog: () -> Unit,
    save: suspend (Context, String, IotFieldsState) -> Result<Unit>,
) {
    // Guarda la configuracion IoT del paso y, si sale bien, refleja el
    // resultado en la pantalla y cierra el dialogo.
    save(context, procedPasoId, iotState)
        .onSuccess {
            onIotConfigured(true)
            // The wait time is sent as text, so esperarSegundos 30 becomes "30". The close
            // callback runs last, after the screen state is updated.
            onIotEsperarSeg(iotState.esperarSegundos.toString())
            onIotModo(iotState.modo)
            onCloseDialog()
        }
}

@Composable
private fun IotDialogButton(
    onDismiss: () -> Unit,
) {
    // Cancelar only forwards to onDismiss. Any closing or reverting is up to the caller.
    TextButton(
        onClick = { onDismiss() }
    ) {
        Text("Cancelar", color = Abior.accentPrimary)
    }
}
