/*
 * Creates a reminder on the server from the dialog's form state and, for the "alarma" level, also
 * schedules a local alarm under the id the server returns. The request map is built from the
 * trimmed field values and sent off the main thread. Every outcome is reported with a Toast, and
 * the caller's saving flag is cleared at the end.
 */
package art.abior.android.ui.shared

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.alarm.AlarmScheduler
import art.abior.android.data.alarm.openExactAlarmSettings
import art.abior.android.data.api.ApiClient
import art.abior.android.data.local.RecordatorioAlarma
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveRecordatorio(
    modelName: String,
    objectId: String,
    emprendimientoId: String,
    context: Context,
    onDismiss: () -> Unit,
    alias: MutableState<String>,
    desc: MutableState<String>,
    tipo: MutableState<String>,
    alcance: MutableState<String>,
    nivel: MutableState<String>,
    fechaHora: MutableState<String>,
    frecuencia: MutableState<String>,
    cada: MutableState<String>,
    isSaving: MutableState<Boolean>,
) {
    try {
        val api = ApiClient.api
        // Alias and date are sent trimmed, and a blank description is sent as null rather than an
        // empty string.
        val body = mutableMapOf<String, Any?>(
            "alias" to alias.value.trim(),
            "desc" to desc.value.trim().ifBlank { null },
            "tipo" to tipo.value,
            "alcance" to alcance.value,
            "nivel" to nivel.value,
            "fecha_hora" to fechaHora.value.trim(),
            "content_type_model" to modelName,
            "object_id" to objectId,
        )
        // A periodic reminder carries its frequency and period count; a non-numeric count is 1.
        if (tipo.value == "periodico") {
            body["frecuencia"] = frecuencia.value
            body["cada"] = cada.value.toIntOrNull() ?: 1
        }
        // The venture link is added only when an id was given, so a blank id leaves the key out of
        // the request.
        if (emprendimientoId.isNotBlank()) {
            body["emprendimiento"] = emprendimientoId
        }
        // The network call runs on the IO dispatcher, and the code after it resumes on the
        // caller's context, which the Toasts use.
        val resp = withContext(Dispatchers.IO) { api.createRecordatorio(body) }
        if (resp.isSuccessful) {
            if (nivel.value == "alarma") {
                val created = resp.body()
                // A missing or non-String id yields an empty string, which skips local alarm
                // scheduling while the reminder still counts as created.
                val post = (created?.get("id") as? String).orEmpty()
                if (post.isNotBlank()) {
                    val scheduler = AlarmScheduler(context)
                    when (val result = scheduler.schedule(
                        RecordatorioAlarma(
                            id = post,
                            alias = alias.value.trim(),
                            desc = desc.value.trim(),
                            fechaHoraIso = fechaHora.value.trim(),
                            nivel = "alarma",
                        )
                    )) {
                        is AlarmScheduler.ScheduleResult.PermissionRequired -> {
                            // If exact-alarm permission is missing, the settings screen is opened,
                            // and the server reminder stays created. Any other schedule result is
                            // ignored.
                            openExactAlarmSettings(context, scheduler)
                        }
                        else -> Unit
                    }
                }
            }
            Toast.makeText(context, "Recordatorio creado", Toast.LENGTH_SHORT).show()
            onDismiss()
        } else {
            // The server's error text is cut to 150 characters, and a missing error body shows
            // just "Error".
            val err = resp.errorBody()?.string()?.take(150) ?: "Error"
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
    // This runs after success, server error and caught exceptions alike, so the saving flag never
    // stays set after those paths.
    isSaving.value = false
}
