package art.abior.android.ui.tasks

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.repository.CreationRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Crea o actualiza el quehacer con el cuerpo construido a partir del estado del formulario
 * y reporta el id resultante.
 */
internal suspend fun saveQuehacer(
    quehacerId: String?,
    context: Context,
    repository: CreationRepository,
    onSaved: (String) -> Unit,
    alias: MutableState<String>,
    desc: MutableState<String>,
    descBreve: MutableState<String>,
    contenido: MutableState<String>,
    prompt: MutableState<String>,
    contexto: MutableState<String>,
    status: MutableState<String>,
    planId: MutableState<String>,
    asignadoAId: MutableState<String>,
    revisorId: MutableState<String>,
    fechaLimite: MutableState<String>,
    fechaEjecucion: MutableState<String>,
    estTiempoOpt: MutableState<String>,
    estTiempoPeor: MutableState<String>,
    estDineroOpt: MutableState<String>,
    estDineroPeor: MutableState<String>,
    cantidad: MutableState<String>,
    tipoEspecial: MutableState<String>,
    isSaving: MutableState<Boolean>
) {
    // Form values are read once, before any network call, so edits made while saving do not change
    // what is sent.
    val body = buildBody(
        alias.value, desc.value, descBreve.value,
        contenido.value, prompt.value, contexto.value,
        status.value, planId.value, asignadoAId.value,
        revisorId.value, fechaLimite.value,
        fechaEjecucion.value, estTiempoOpt.value,
        estTiempoPeor.value, estDineroOpt.value,
        estDineroPeor.value, cantidad.value,
        tipoEspecial.value
    )
    try {
        val newId: String? = if (quehacerId != null) {
            val resp = withContext(Dispatchers.IO) { ApiClient.api.updateQuehacer(quehacerId, body) }
            // A failed response shows the error and yields null, which skips onSaved.
            if (resp.isSuccessful) resp.body()?.id else { showHttpError(context, resp.code(), resp.errorBody()?.string()); null }
        } else {
            val empId = repository.getDefaultEmprendimientoId()
            // The emprendimiento is added only when creating; an update sends the body without it,
            // so the existing link is left unchanged.
            body.put("emprendimiento", empId)
            val resp = withContext(Dispatchers.IO) { ApiClient.api.createQuehacer(body) }
            if (resp.isSuccessful) resp.body()?.id else { showHttpError(context, resp.code(), resp.errorBody()?.string()); null }
        }
        // A successful response with no body also gives null here, so no toast is shown and
        // onSaved is not called.
        if (newId != null) {
            Toast.makeText(context, "Quehacer guardado.", Toast.LENGTH_SHORT).show()
            onSaved(newId)
        }
    } catch (e: Exception) {
        // Catches failures from the repository lookup and the network calls.
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    } finally {
        // Runs after success, HTTP error or exception alike, so the saving flag is always cleared.
        isSaving.value = false
    }
}
