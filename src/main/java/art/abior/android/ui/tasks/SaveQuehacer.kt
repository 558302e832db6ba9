/*
 * Saves a record built from Compose form state. saveQuehacer reads every MutableState once and
 * passes the values to buildBody to get a request map. It then either updates an existing record
 * by id or creates a new one, running the API call on the IO dispatcher. A success shows a toast
 * and hands the returned id to onSaved. HTTP errors go to showHttpError and thrown exceptions to a
 * long toast, and isSaving ends false on every exit.
 */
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
    // The values are read once here, so form edits made while the request is running do not reach
    // this body.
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
        // A non-null id means editing an existing record, and null means creating one; each branch
        // yields the new id or null.
        val newId: String? = if (quehacerId != null) {
            val resp = withContext(Dispatchers.IO) { ApiClient.api.updateQuehacer(quehacerId, body) }
            // A successful response with no body, or a body without an id, also yields null, so no
            // toast is shown and onSaved is not called.
            if (resp.isSuccessful) resp.body()?.id else { showHttpError(context, resp.code(), resp.errorBody()?.string()); null }
        } else {
            // Only the create path adds the emprendimiento key, placing it into the already built
            // mutable map.
            val empId = repository.getDefaultEmprendimientoId()
            body.put("emprendimiento", empId)
            val resp = withContext(Dispatchers.IO) { ApiClient.api.createQuehacerGeneric(body) }
            if (resp.isSuccessful) resp.body()?.id else { showHttpError(context, resp.code(), resp.errorBody()?.string()); null }
        }
        // A null here covers HTTP errors, which were already reported, as well as empty success
        // bodies.
        if (newId != null) {
            Toast.makeText(context, "Quehacer guardado.", Toast.LENGTH_SHORT).show()
            onSaved(newId)
        }
    } catch (e: Exception) {
        // This catches failures from the repository lookup or the network call and shows their
        // message.
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    } finally {
        // The flag is reset whether the save succeeded, returned an HTTP error or threw.
        isSaving.value = false
    }
}

/**
 * Cuerpo del quehacer con los campos del formulario: los textos van tal cual; ids y fechas vacíos
 * van como null, y los números se leen del texto (uno que no se puede leer también va como null).
 */
internal fun buildBody(
    alias: String, desc: String, descBreve: String,
    contenido: String, prompt: String, contexto: String,
    status: String, planId: String, asignadoAId: String,
    revisorId: String, fechaLimite: String,
    fechaEjecucion: String, estTiempoOpt: String,
    estTiempoPeor: String, estDineroOpt: String,
    estDineroPeor: String, cantidad: String,
    tipoEspecial: String,
): MutableMap<String, Any?> = mutableMapOf(
    "alias" to alias,
    "desc" to desc,
    "desc_breve" to descBreve,
    "contenido" to contenido,
    "prompt" to prompt,
    "contexto" to contexto,
    "status" to status,
    "plan" to planId.ifBlank { null },
    "asignado_a" to asignadoAId.ifBlank { null },
    "revisor" to revisorId.ifBlank { null },
    "fecha_limite" to fechaLimite.ifBlank { null },
    "fecha_ejecucion" to fechaEjecucion.ifBlank { null },
    "est_tiempo_opt" to estTiempoOpt.replace(',', '.').toDoubleOrNull(),
    "est_tiempo_peor" to estTiempoPeor.replace(',', '.').toDoubleOrNull(),
    "est_dinero_opt" to estDineroOpt.replace(',', '.').toDoubleOrNull(),
    "est_dinero_peor" to estDineroPeor.replace(',', '.').toDoubleOrNull(),
    "cantidad" to cantidad.toIntOrNull(),
    "tipo_especial" to tipoEspecial.ifBlank { null },
)

/** Muestra el código HTTP y el inicio del cuerpo de error. */
internal fun showHttpError(context: Context, code: Int, body: String?) {
    // The error body is cut to 200 characters; a null body leaves only the code, as in "Error 404:
    // ".
    Toast.makeText(context, "Error $code: ${body?.take(200).orEmpty()}", Toast.LENGTH_LONG).show()
}
