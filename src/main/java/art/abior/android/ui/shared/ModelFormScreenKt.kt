/*
 * Builds a schema-driven create/edit form screen and the helpers around it. On entry, one effect
 * fetches the endpoint's schema and seeds the form map from field defaults. When editing, the same
 * effect merges the stored object over those defaults. Once fields exist, a second effect loads
 * option lists for related fields, and one effect per FK_CASCADES entry reloads a child field's
 * options filtered by its parent's value and clears the child when the parent changes. These
 * effects and the UI share the remembered form, fields, fkOptions, loading and error states, and
 * the save button hands them to modelFormSubmit, which sends the form and may schedule an exact
 * alarm.
 */
package art.abior.android.ui.shared

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.theme.Abior
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.Lucide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.text.trimEnd
import kotlin.text.trimStart
import kotlin.text.isBlank
import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.MutableState
import art.abior.android.data.alarm.AlarmScheduler
import art.abior.android.data.alarm.openExactAlarmSettings
import art.abior.android.data.local.RecordatorioAlarma
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Generic create/edit form: loads the endpoint's schema (and the object when [targetId] is set),
 * loads the options of related fields, renders the fields and submits the form.
 */
@Composable
fun ModelFormScreen(
    endpoint: String,
    title: String,
    targetId: String? = null,
    extraFields: Map<String, Any> = emptyMap(),
    skipFields: Set<String> = emptySet(),
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onSuccess: (String) -> Unit = {},
) {
    // Raw schema body; only its "fields" list is read here. These holders are remembered without
    // keys, so they survive recomposition, and the load effect overwrites schema, fields and form
    // rather than the holders being recreated when endpoint or targetId change.
    val schema = remember { mutableStateOf<Map<String, Any>?>(null) }
    val fields = remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    // Field name to current value, as set by the load effect or by DynamicField. On submit, Uri
    // values are routed separately and null or empty-string values are dropped.
    val form = remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    // Option lists per related field, written by the general options effect and by the cascade
    // effects; rendering reads it by field name and falls back to an empty list.
    val fkOptions = remember { mutableStateOf<Map<String, List<Map<String, Any>>>>(emptyMap()) }
    val loading = remember { mutableStateOf(true) }
    val saving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Whether the "Avanzado" section is expanded; it starts collapsed and drives both the chevron
    // rotation and AnimatedVisibility.
    val advancedOpen = remember { mutableStateOf(false) }
    // Coroutines launched through this scope by submit are cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Reruns the whole load when the endpoint or target changes. Order matters: defaults are
    // seeded first and the fetched object is merged over them, so a server value wins over a
    // default.
    LaunchedEffect(endpoint, targetId) {
        loading.value = true
        try {
            val api = ApiClient.getApi()
            val base = apiBaseUrl()

            // Slashes are trimmed, so "/ideas/" and "ideas" both give "$base/ideas/schema/".
            val schemaUrl = "$base/${endpoint.trimStart('/').trimEnd('/')}/schema/"
            val s = withContext(Dispatchers.IO) { api.getSchema(schemaUrl) }
            if (!s.isSuccessful) {
                error.value = "No pude cargar el schema (HTTP ${s.code()})."
                loading.value = false
                // The finally block still runs after this return; with fields still empty, the
                // screen then shows this message centered instead of a form.
                return@LaunchedEffect
            }
            schema.value = s.body()
            // A missing or non-list "fields" entry yields an empty list, which also makes the
            // options effect return at once.
            val fList = (schema.value?.get("fields") as? List<Map<String, Any>>).orEmpty()
            fields.value = fList

            val initial = mutableMapOf<String, Any?>()
            for (f in fList) {
                val name = f["name"] as? String ?: continue
                // Only non-null defaults are seeded; fields without one are absent from the map
                // rather than mapped to null.
                if (f.containsKey("default") && f["default"] != null) {
                    initial[name] = f["default"]
                }
            }
            form.value = initial

            if (targetId != null) {
                val objectUrl = "$base/${endpoint.trimStart('/').trimEnd('/')}/$targetId/"
                val d = withContext(Dispatchers.IO) { api.getObject(objectUrl) }
                if (d.isSuccessful) {
                    val data = d.body() ?: emptyMap()
                    val merged = form.value.toMutableMap()
                    for (f in fList) {
                        val name = f["name"] as? String ?: continue
                        // Copies the object's values over the defaults, skipping read-only fields,
                        // missing or null values, and image/file fields. An existing file
                        // reference therefore never enters the form, where submit would otherwise
                        // send it as a plain value.
                        val ro = f["read_only"] as? Boolean ?: false
                        if (ro) continue
                        val v = data[name] ?: continue
                        val type = f["type"] as? String
                        if (type == "image" || type == "file") continue
                        merged[name] = v
                    }
                    form.value = merged
                } else {
                    // A failed object fetch keeps the schema fields, so the form still renders,
                    // with this message in the banner above it.
                    error.value = "No pude cargar el objeto (HTTP ${d.code()})."
                }
            }
        } catch (e: Exception) {
            // Exceptions from either request land here; an exception without a message gets the
            // generic text.
            error.value = e.message ?: "Error cargando schema"
        } finally {
            loading.value = false
        }
    }

    // Keyed on the field list, so it runs once the schema has been stored; the initial empty list
    // returns immediately.
    LaunchedEffect(fields.value) {
        if (fields.value.isEmpty()) return@LaunchedEffect
        val api = ApiClient.getApi()
        val base = apiBaseUrl()
        // Starts from a snapshot so that names already holding options are skipped rather than
        // fetched again.
        val merged = fkOptions.value.toMutableMap()
        for (f in fields.value) {
            val name = f["name"] as? String ?: continue
            val type = f["type"] as? String ?: continue
            if (type != "fk" && type != "m2m") continue
            // Cascaded children are left to the per-child effects below, which filter by the
            // parent. Fields the caller hides or supplies are not fetched at all.
            if (name in FK_CASCADES.keys) continue
            val re = f["related_endpoint"] as? String ?: continue
            if (name in skipFields || name in extraFields) continue
            if (merged.containsKey(name)) continue
            // Each request fails on its own: an exception or a non-2xx reply leaves that field
            // without options, and the loop carries on.
            try {
                val endpointUrl = re.trimStart('/').trimEnd('/')
                val url = "$base/$endpointUrl/"
                val resp = withContext(Dispatchers.IO) { api.getList(url) }
                if (resp.isSuccessful) {
                    merged[name] = extractListResults(resp.body())
                }
            } catch (_: Exception) {
            }
        }
        // Added to the current map instead of replacing it, so entries written by cascade effects
        // while this loop was suspended stay, unless merged holds the same key.
        fkOptions.value = fkOptions.value + merged
    }

    // Dependent fields: reload the child's options whenever its parent value changes, and clear the
    // child only when its parent changes after the form has loaded (its loaded value is kept).
    val loadedParents = remember(endpoint, targetId) { mutableMapOf<String, String?>() }
    // One LaunchedEffect per FK_CASCADES entry. The map is constant, so each effect keeps its call
    // position across recompositions. loadedParents is a plain map, not state, and holds per child
    // the parent value last seen after loading ended.
    for ((childField, parentField) in FK_CASCADES) {
        // The form's parent value wins, and a parent fixed by the caller through extraFields is
        // the fallback. An empty string in the form is non-null, so it does not fall back.
        val parentVal = form.value[parentField]?.toString() ?: extraFields[parentField]?.toString()
        // Restarts when the parent value changes, when fields arrive and when loading flips, so
        // the first run after loading sees loading as false.
        LaunchedEffect(childField, parentVal, fields.value, loading.value) {
            val fieldMeta = fields.value.firstOrNull { it["name"] as? String == childField } ?: return@LaunchedEffect
            if (childField in skipFields || childField in extraFields) return@LaunchedEffect
            val re = fieldMeta["related_endpoint"] as? String ?: return@LaunchedEffect
            val currentVal = form.value[childField]
            // Worked case: editing with estudio = "7". The first run after loading finds no entry
            // for "segmento", so parentChanged is false, "7" is recorded and the loaded child
            // value stays. If the user then picks "9", the recorded "7" differs, parentChanged is
            // true and the child is cleared.
            val parentChanged = !loading.value && childField in loadedParents && loadedParents[childField] != parentVal
            if (!loading.value) loadedParents[childField] = parentVal
            // Only a non-blank String value is cleared to "". A non-String value casts to null,
            // becomes "", counts as blank and is kept. Clearing a parent that is itself a child,
            // such as estudio under analisis, sets its children's parentVal to "", so the clear
            // runs down the chain.
            if (parentChanged && currentVal != null && !(currentVal as? String ?: "").isBlank()) {
                form.value = form.value + (childField to "")
            }
            try {
                val api = ApiClient.getApi()
                val base = apiBaseUrl()
                val url = StringBuilder()
                url.append(base).append('/').append(re.trimStart('/').trimEnd('/')).append('/')
                // With a parent value the list is filtered: related_endpoint "/segmentos/" with
                // estudio "7" gives "$base/segmentos/?estudio=7". With a null or blank parent, the
                // whole list is fetched.
                if (!parentVal.isNullOrBlank()) url.append("?$parentField=$parentVal")
                val resp = withContext(Dispatchers.IO) { api.getList(url.toString()) }
                if (resp.isSuccessful) {
                    val list = extractListResults(resp.body())
                    // Replaces this child's options on every successful run, so a changed parent
                    // swaps out the old list.
                    fkOptions.value = fkOptions.value + (childField to list)
                }
            } catch (_: Exception) {
            }
        }
    }

    Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Column(modifier = Modifier.fillMaxSize()) {
            AbiorTopBar(showLogo = false) {
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector = Lucide.ArrowLeft,
                        contentDescription = null,
                        tint = Abior.textPrimary,
                    )
                }
                Text(title, color = Abior.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }

            when {
                // The spinner covers the whole load. The full-screen error appears only when no
                // fields were obtained; otherwise the form shows with a banner.
                loading.value -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
                error.value != null && fields.value.isEmpty() -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(error.value ?: "", color = Abior.textMuted, fontSize = 13.sp)
                }
                else -> Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(20.dp),
                ) {
                    val errorMessage = error.value
                    if (errorMessage != null) {
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 12.dp),
                            shape = RoundedCornerShape(10.dp),
                            color = Color(0xFFE53935).copy(alpha = 0.12f),
                        ) {
                            Text(
                                errorMessage,
                                color = Color(0xFFFCA5A5),
                                modifier = Modifier.padding(12.dp),
                                fontSize = 12.sp,
                            )
                        }
                    }

                    // Editable fields are those that are named, are neither read_only nor
                    // write_only, and are not hidden through skipFields or supplied through
                    // extraFields.
                    val capturedFields = fields.value.filter {
                        val n = it["name"] as? String
                        val ro = it["read_only"] as? Boolean ?: false
                        val wo = it["write_only"] as? Boolean ?: false
                        n != null && !ro && !wo && n !in skipFields && n !in extraFields
                    }
                    // A field without a group counts as "base"; only "avanzado" fields go to the
                    // collapsible section.
                    val baseFields = capturedFields.filter {
                        val g = it["group"] as? String ?: "base"
                        g != "avanzado"
                    }
                    val advFields = capturedFields.filter {
                        (it["group"] as? String ?: "base") == "avanzado"
                    }
                    // Taken from the form first, then from extraFields; only a String is passed
                    // on, and anything else gives null.
                    val emprendimientoId = form.value["emprendimiento"] as? String
                        ?: extraFields["emprendimiento"] as? String

                    for (f in baseFields) {
                        // The cast holds because capturedFields kept only fields whose name is a
                        // String.
                        val name = f["name"] as String
                        DynamicField(
                            field = f,
                            value = form.value[name],
                            onChange = { newVal -> form.value = form.value + (name to newVal) },
                            options = fkOptions.value[name] ?: emptyList(),
                            emprendimientoId,
                        )
                        Spacer(Modifier.height(12.dp))
                    }

                    if (advFields.isNotEmpty()) {
                        Spacer(Modifier.height(4.dp))
                        // Animates the chevron between 0 and 180 degrees over 200 ms as the
                        // section opens or closes.
                        val rotation by animateFloatAsState(
                            targetValue = if (advancedOpen.value) 180f else 0f,
                            animationSpec = tween(200),
                            label = "chevron",
                        )
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { advancedOpen.value = !advancedOpen.value },
                            shape = RoundedCornerShape(12.dp),
                            color = Abior.bgElevated,
                        ) {
                            Row(
                                modifier = Modifier.padding(14.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    "Avanzado",
                                    color = Abior.textPrimary,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium,
                                    modifier = Modifier.weight(1f),
                                )
                                Icon(
                                    imageVector = Lucide.ChevronDown,
                                    contentDescription = null,
                                    tint = Abior.textMuted,
                                    modifier = Modifier
                                        .size(16.dp)
                                        .graphicsLayer { rotationZ = rotation },
                                )
                            }
                        }

                        AnimatedVisibility(visible = advancedOpen.value) {
                            Column {
                                for (f in advFields) {
                                    val name = f["name"] as String
                                    DynamicField(
                                        field = f,
                                        value = form.value[name],
                                        onChange = { newVal -> form.value = form.value + (name to newVal) },
                                        options = fkOptions.value[name] ?: emptyList(),
                                        emprendimientoId,
                                    )
                                }
                            }
                        }
                    }

                    Spacer(Modifier.height(16.dp))

                    // Disabled while saving, so another tap cannot start a second submission until
                    // the first resets the saving state.
                    Button(
                        onClick = {
                            modelFormSubmit(
                                scope,
                                extraFields,
                                endpoint,
                                targetId,
                                context,
                                onSuccess,
                                saving,
                                form,
                                error,
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !saving.value,
                    ) {
                        if (saving.value) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                color = Color.White,
                                strokeWidth = 2.dp,
                            )
                            Spacer(Modifier.width(8.dp))
                        }
                        Text(
                            when {
                                // The label shows the in-progress text while saving, "Crear"
                                // without a target and "Guardar" when editing.
                                saving.value -> "Guardando…"
                                targetId == null -> "Crear"
                                else -> "Guardar"
                            },
                            fontSize = 13.sp,
                        )
                    }
                }
            }
        }
    }
}

/** Cascada: nombre del campo hijo → nombre del campo padre. */
private val FK_CASCADES = mapOf(
    "emprendimiento" to "entidad",
    "estacion" to "emprendimiento",
    "plan_padre" to "emprendimiento",
    "estudio" to "analisis",
    "segmento" to "estudio",
    "competidor" to "estudio",
    "hallazgo" to "estudio",
    "fuente" to "estudio",
    "entrevista" to "estudio",
    "tendencia" to "estudio",
    "encuesta" to "estudio",
    "swot" to "estudio",
    "pregunta" to "encuesta",
    "item_swot" to "swot",
)

// ---- 1. Empty no-op callback ----
private fun modelFormNoOp() {}

// ---- 2. Empty callback ignoring its String argument ----
private fun modelFormIgnore(@Suppress("UNUSED_PARAMETER") r: String) {}

// ---- 3. Getter helper for schemaState.value ----
private fun schemaOf(schemaState: MutableState<Map<String, Any>>): Map<String, Any> =
    schemaState.value

// ---- 4. Setter helper for schemaState.value ----
private fun setSchema(schemaState: MutableState<Map<String, Any>>, value: Map<String, Any>): Unit {
    schemaState.value = value
}

// ---- 5. Getter helper for fieldsState.value ----
private fun fieldsOf(fieldsState: MutableState<List<Map<String, Any>>>): List<Map<String, Any>> =
    fieldsState.value

// ---- 6. Setter helper for fieldsState.value ----
private fun setFields(
    fieldsState: MutableState<List<Map<String, Any>>>,
    value: List<Map<String, Any>>
): Unit {
    fieldsState.value = value
}

// ---- 7. Getter helper for formState.value ----
internal fun formOf(formState: MutableState<Map<String, Any?>>): Map<String, Any?> =
    formState.value

// ---- 8. Setter helper for formState.value ----
internal fun setForm(formState: MutableState<Map<String, Any?>>, value: Map<String, Any?>): Unit {
    formState.value = value
}

// ---- 9. Getter helper for fkOptionsState.value ----
internal fun fkOptionsOf(
    fkOptionsState: MutableState<Map<String, List<Map<String, Any>>>>
): Map<String, List<Map<String, Any>>> =
    fkOptionsState.value

// ---- 10. Setter helper for fkOptionsState.value ----
private fun setFkOptions(
    fkOptionsState: MutableState<Map<String, List<Map<String, Any>>>>,
    value: Map<String, List<Map<String, Any>>>
): Unit {
    fkOptionsState.value = value
}

// ---- 11. Getter helper for isLoadingState.value ----
private fun isLoadingOf(isLoadingState: MutableState<Boolean>): Boolean =
    isLoadingState.value

// ---- 12. Setter helper for isLoadingState.value ----
private fun setIsLoading(isLoadingState: MutableState<Boolean>, value: Boolean): Unit {
    isLoadingState.value = value
}

// ---- 13. Getter helper for submittingState.value ----
internal fun submittingOf(submittingState: MutableState<Boolean>): Boolean =
    submittingState.value

// ---- 14. Setter helper for submittingState.value ----
private fun setSubmitting(submittingState: MutableState<Boolean>, value: Boolean): Unit {
    submittingState.value = value
}

// ---- 15. Getter helper for errorState.value ----
private fun errorOf(errorState: MutableState<String?>): String? =
    errorState.value

// ---- 16. Setter helper for errorState.value ----
private fun setError(errorState: MutableState<String?>, value: String?): Unit {
    errorState.value = value
}

// ---- 17. Getter helper for advancedExpandedState.value ----
internal fun advancedExpandedOf(advancedExpandedState: MutableState<Boolean>): Boolean =
    advancedExpandedState.value

// ---- 18. Setter helper for advancedExpandedState.value ----
private fun setAdvancedExpanded(
    advancedExpandedState: MutableState<Boolean>,
    value: Boolean
): Unit {
    advancedExpandedState.value = value
}

// ---- 19. Form submission launcher (scope.launch block) ----
private fun modelFormSubmit(
    scope: CoroutineScope,
    extraFields: Map<String, Any?>,
    endpoint: String,
    targetId: String?,
    context: Context,
    onSuccess: (recordId: String) -> Unit,
    submitting: MutableState<Boolean>,
    form: MutableState<Map<String, Any?>>,
    error: MutableState<String?>
) {
    // Network work moves to Dispatchers.IO inside withContext. The toasts, alarm scheduling and
    // state writes run after it returns, in this scope.
    scope.launch {
        submitting.value = true
        try {
            val api = ApiClient.api
            val base = apiBaseUrl()
            // Picked files (Uri values) are collected separately and never enter normalForm.
            val fileEntries = formOf(form).filterValues { it is Uri }.entries.toList()

            val normalExtras = mutableMapOf<String, Any>()
            for ((k, v) in extraFields) {
                // Null and empty-string extras are dropped; other values are sent as given.
                if (v != null && v != "") normalExtras[k] = v
            }

            val normalForm = mutableMapOf<String, Any>()
            // Extras go in first, so a form value with the same key overrides the extra. Example:
            // extras {estudio="7"} and form {estudio="9", titulo=""} give normalForm
            // {estudio="9"}, because the empty titulo is dropped.
            normalForm.putAll(normalExtras)
            for ((k, v) in formOf(form)) {
                if (v !is Uri && v != null && v != "") normalForm[k] = v
            }

            val endpointClean = endpoint.trimStart('/').trimEnd('/')
            // An edit gets the object path ("ideas/12/") and a create gets the collection path
            // ("ideas/"). targetId is also passed to submitResp together with the file entries and
            // normalForm.
            val endpointPath = if (targetId != null) {
                "$endpointClean/$targetId/"
            } else {
                "$endpointClean/"
            }
            val url = "$base/$endpointPath"

            val resp = withContext(Dispatchers.IO) {
                submitResp(fileEntries, targetId, normalForm, api, url, context)
            }
            if (resp.isSuccessful) {
                val md = resp.body()
                // The id comes from the response's "id" when it is a String. Otherwise an edit
                // falls back to targetId and a create to "", which skips the alarm and reaches
                // onSuccess as "".
                val id = md?.get("id") as? String ?: targetId ?: ""

                // programar alarma exacta si aplica
                if (endpoint.contains("recordatorios") && (normalForm["nivel"] as? String ?: formOf(form)["nivel"] as? String) == "alarma" && id.isNotBlank()) {
                    val scheduler = AlarmScheduler(context)
                    // A missing alias, desc or fecha_hora is passed as an empty string.
                    val result = scheduler.schedule(
                        RecordatorioAlarma(
                            id = id,
                            alias = normalForm["alias"] as? String ?: "",
                            desc = normalForm["desc"] as? String ?: "",
                            fechaHoraIso = normalForm["fecha_hora"] as? String ?: "",
                            nivel = "alarma",
                        )
                    )
                    // When exact alarms need a permission, the user is sent to the system
                    // settings; other results are not acted on here.
                    if (result is AlarmScheduler.ScheduleResult.PermissionRequired) {
                        openExactAlarmSettings(context, scheduler)
                    }
                }

                android.widget.Toast.makeText(context, "Guardado", android.widget.Toast.LENGTH_SHORT).show()
                onSuccess(id)
            } else {
                // Up to the first 300 characters of the error body go to both the banner and a
                // long toast.
                val ebody = resp.errorBody()?.string()?.take(300) ?: "Error"
                error.value = ebody
                android.widget.Toast.makeText(context, ebody, android.widget.Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            // The banner takes the exception message, which may be null and then hides the banner;
            // the toast falls back to "Error".
            error.value = e.message
            android.widget.Toast.makeText(context, e.message ?: "Error", android.widget.Toast.LENGTH_LONG).show()
        }
        // Reached after success and after any caught failure, re-enabling the button.
        submitting.value = false
    }
}

// ---- 20. Top bar content: back button, title and notification bell ----
@Composable
private fun RowScope.modelFormTopBarTitle(onBack: () -> Unit, title: String) {
    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null, tint = Abior.textPrimary) }
    // weight(1f) lets the title take the free width, pushing NotificationBellAuto to the row's
    // end.
    Text(title, modifier = Modifier.weight(1f), color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    NotificationBellAuto()
}

// ---- 21. Padded secondary text composable ----
@Composable
private fun modelFormSectionHint(s: String) {
    Text(s, color = Abior.textSecondary, fontSize = 12.sp, modifier = Modifier.padding(12.dp))
}

// ---- 22. Form set-field delegate ----
private fun modelFormSetField(name: String, v: Any?, form: MutableState<Map<String, Any?>>) {
    // Copies the read-only map, sets one key (null is stored, not removed) and assigns the copy
    // back, so readers of form see a new value.
    val m = formOf(form).toMutableMap()
    m[name] = v
    setForm(form, m)
}

// ---- 23. Chevron rotation value ----
internal fun chevronRotationValue(chevronRotation: androidx.compose.runtime.State<Float>): Float =
    chevronRotation.value

// ---- 24. Toggle advanced expanded state ----
private fun toggleAdvancedExpanded(advancedExpanded: MutableState<Boolean>) {
    // The same flip that the "Avanzado" header's clickable performs inline on advancedOpen.
    advancedExpanded.value = !advancedExpanded.value
}
