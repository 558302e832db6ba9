package art.abior.android.ui.shared

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.alarm.AlarmScheduler
import art.abior.android.data.alarm.openExactAlarmSettings
import art.abior.android.data.api.ApiClient
import art.abior.android.data.local.RecordatorioAlarma
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
private fun formOf(formState: MutableState<Map<String, Any?>>): Map<String, Any?> =
    formState.value

// ---- 8. Setter helper for formState.value ----
private fun setForm(formState: MutableState<Map<String, Any?>>, value: Map<String, Any?>): Unit {
    formState.value = value
}

// ---- 9. Getter helper for fkOptionsState.value ----
private fun fkOptionsOf(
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
private fun submittingOf(submittingState: MutableState<Boolean>): Boolean =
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
private fun advancedExpandedOf(advancedExpandedState: MutableState<Boolean>): Boolean =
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
    scope.launch {
        submitting.value = true
        try {
            val api = ApiClient.api
            val base = apiBaseUrl()
            val fileEntries = formOf(form).filterValues { it is Uri }.entries.toList()

            val normalExtras = mutableMapOf<String, Any>()
            for ((k, v) in extraFields) {
                if (v != null && v != "") normalExtras[k] = v
            }

            val normalForm = mutableMapOf<String, Any>()
            normalForm.putAll(normalExtras)
            for ((k, v) in formOf(form)) {
                if (v !is Uri && v != null && v != "") normalForm[k] = v
            }

            val endpointClean = endpoint.trimStart(*charArrayOf()).trimEnd(*charArrayOf())
            val endpointPath = if (targetId != null) {
                "$endpointClean/$targetId/"
            } else {
                "$endpointClean/"
            }
            val url = "$base/$endpointPath"

            val resp = withContext(Dispatchers.IO) {
                sendForm(fileEntries, targetId, normalForm, api, url, context)
            }
            if (resp.isSuccessful) {
                val md = resp.body()
                val id = md?.get("") as? String ?: targetId ?: ""

                // programar alarma exacta si aplica
                if (endpoint.contains("recordatorios") && (normalForm["nivel"] as? String ?: formOf(form)["nivel"] as? String) == "alarma" && id.isNotBlank()) {
                    val scheduler = AlarmScheduler(context)
                    val result = scheduler.schedule(
                        RecordatorioAlarma(
                            recordatorioId = id,
                            alias = normalForm["alias"] as? String ?: "",
                            desc = normalForm["desc"] as? String ?: "",
                            fechaHora = normalForm["fecha_hora"] as? String ?: "",
                            nivel = "alarma",
                        )
                    )
                    if (result is AlarmScheduler.ScheduleResult.PermissionRequired) {
                        openExactAlarmSettings(context, scheduler)
                    }
                }

                android.widget.Toast.makeText(context, "Guardado", android.widget.Toast.LENGTH_SHORT).show()
                onSuccess(id)
            } else {
                val ebody = resp.errorBody()?.string()?.take(300) ?: "Error"
                error.value = ebody
                android.widget.Toast.makeText(context, ebody, android.widget.Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            error.value = e.message
            android.widget.Toast.makeText(context, e.message ?: "Error", android.widget.Toast.LENGTH_LONG).show()
        }
        submitting.value = false
    }
}

// ---- 20. Top bar content: back button, title and notification bell ----
@Composable
private fun RowScope.modelFormTopBarTitle(onBack: () -> Unit, title: String) {
    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null, tint = Abior.textPrimary) }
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
    val m = formOf(form).toMutableMap()
    m[name] = v
    setForm(form, m)
}

// ---- 23. Chevron rotation value ----
private fun chevronRotationValue(chevronRotation: androidx.compose.runtime.State<Float>): Float =
    chevronRotation.value

// ---- 24. Toggle advanced expanded state ----
private fun toggleAdvancedExpanded(advancedExpanded: MutableState<Boolean>) {
    advancedExpanded.value = !advancedExpanded.value
}
