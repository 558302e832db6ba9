/*
 * Builds a request body from the form states, sends it through saveSolicitudDesar on the IO
 * dispatcher, then reports the outcome through onSaved or the error state. The function only reads
 * the field states, and it writes only to error and saving.
 */
package art.abior.android.ui.solicitudes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Collects the form state, performs the create/update on IO and calls
 * `onSaved(id)` when the response is successful. Unsuccessful responses set
 * `error` with the status code and a body excerpt; exceptions set their
 * message. Always resets `saving` in `finally`.
 */
internal suspend fun submitSolicitudDesar(
    onSaved: (String) -> Unit,
    solicitudId: String?,
    alias: androidx.compose.runtime.MutableState<String>,
    descBreve: androidx.compose.runtime.MutableState<String>,
    desc: androidx.compose.runtime.MutableState<String>,
    promptOriginal: androidx.compose.runtime.MutableState<String>,
    notasProceso: androidx.compose.runtime.MutableState<String>,
    tipo: androidx.compose.runtime.MutableState<String>,
    origen: androidx.compose.runtime.MutableState<String>,
    prioridad: androidx.compose.runtime.MutableState<String>,
    status: androidx.compose.runtime.MutableState<String>,
    emprendimientoId: androidx.compose.runtime.MutableState<String>,
    isEdit: Boolean,
    error: androidx.compose.runtime.MutableState<String>,
    saving: androidx.compose.runtime.MutableState<Boolean>,
) {
    try {
        // Free-text fields are trimmed, while tipo, origen, prioridad and status are sent
        // unchanged.
        val body = mutableMapOf<String, Any>(
            "alias" to alias.value.trim(),
            "desc_breve" to descBreve.value.trim(),
            "desc" to desc.value.trim(),
            "prompt_original" to promptOriginal.value.trim(),
            "notas_proceso" to notasProceso.value.trim(),
            "tipo_solicitado" to tipo.value,
            "origen" to origen.value,
            "prioridad" to prioridad.value,
            "status" to status.value,
        )
        // A blank value such as "  " leaves the emprendimiento key out of the body entirely.
        if (emprendimientoId.value.isNotBlank()) {
            body["emprendimiento"] = emprendimientoId.value
        }
        val resp = withContext(Dispatchers.IO) {
            // When isEdit is true and solicitudId is null, the !! in saveSolicitudDesar throws,
            // and the catch below reports it.
            saveSolicitudDesar(
                isEdit = isEdit,
                solicitudId = solicitudId,
                body = body,
            )
        }
        if (resp.isSuccessful) {
            // If the body or its id is null, the existing solicitudId is passed, or "" on a
            // create.
            onSaved(resp.body()?.id ?: solicitudId.orEmpty())
        } else {
            // The error body is cut to 180 characters, and a fixed message is used when there is
            // no error body.
            error.value = "Error ${resp.code()}: ${resp.errorBody()?.string()?.take(180) ?: "no se pudo guardar"}"
        }
    } catch (err: Exception) {
        // CancellationException is an Exception, so a cancelled coroutine also lands here and sets
        // error.
        error.value = err.message ?: "Error desconocido"
    } finally {
        saving.value = false
    }
}
