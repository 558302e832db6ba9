/*
 * Deletes one record of a given model on the server, then brings the screen's shared Compose state
 * in line with the result. The model name picks the endpoint, and the HTTP call runs on the IO
 * dispatcher. The response code leads either to an error toast or to a success path. On success,
 * the first selection holding the deleted id is cleared, and for some kinds a refresh counter is
 * bumped. In every case the deleting flag and pending target are reset at the end.
 */
package art.abior.android.ui.main

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import art.abior.android.R
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.resolveDeleteEndpoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every state holder is passed in and mutated in place, so nothing is returned. model is used only
 * to pick the endpoint, while objId is both sent to the server and matched against the selections.
 */
internal suspend fun deleteModelRecord(
    model: String,
    objId: String,
    context: Context,
    selectedTestVersionIdDelegate: MutableState<String?>,
    selectedTestArtefaIdDelegate: MutableState<String?>,
    selectedHojaArtefaIdDelegate: MutableState<String?>,
    selectedAgenteIdDelegate: MutableState<String?>,
    agenteListRefreshKeyDelegate: MutableIntState,
    selectedCasoInversionIdDelegate: MutableState<String?>,
    empRefreshKeyDelegate: MutableState<Int>,
    selectedRondaIdDelegate: MutableState<String?>,
    selectedAportacionIdDelegate: MutableState<String?>,
    selectedQuehacerIdDelegate: MutableState<String?>,
    editingQuehacerCreationIdDelegate: MutableState<String?>,
    selectedPlanIdDelegate: MutableState<String?>,
    selectedTareaIdDelegate: MutableState<String?>,
    selectedMonederoIdDelegate: MutableState<String?>,
    selectedArverIdDelegate: MutableState<String?>,
    selectedArtefactoIdDelegate: MutableState<String?>,
    selectedEstacionIdDelegate: MutableState<String?>,
    estacionListRefreshKeyDelegate: MutableIntState,
    selectedEmprendimientoIdDelegate: MutableState<String?>,
    selectedEntityIdDelegate: MutableState<String?>,
    selectedCedulaFiscalIdDelegate: MutableState<String?>,
    cedulaFiscalRefreshKeyDelegate: MutableIntState,
    isDeletingDelegate: MutableState<Boolean>,
    deleteTargetDelegate: MutableState<Pair<String, String>?>,
) {
    try {
        val endpoint = resolveDeleteEndpoint(model)
        // Only the network request moves to Dispatchers.IO. The toasts and state writes after it
        // run on the caller's dispatcher, and Toast needs a thread with a Looper, such as the main
        // thread.
        val resp = withContext(Dispatchers.IO) { ApiClient.api.requestDelete(endpoint, objId) }
        // Any 2xx status counts as success and goes to the else branch; every other status is
        // mapped to a message.
        if (!resp.isSuccessful && resp.code() != 204) {
            // A 403 uses a string resource; 401, 404 and 5xx use fixed Spanish text. Any other
            // code falls back to the generic delete error with the code appended, so a 409 shows
            // the generic text followed by "(HTTP 409)".
            val msg = when (resp.code()) {
                403 -> context.getString(R.string.msg_no_permission)
                404 -> "No se encontro el registro (endpoint o id invalido)."
                401 -> "Sesion expirada. Inicia sesion de nuevo."
                in 500..599 -> "Error del servidor (${resp.code()}). Intenta de nuevo."
                else -> "${context.getString(R.string.msg_error_delete)} (HTTP ${resp.code()})"
            }
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        } else {
            // Clear only the first selection that points at the deleted record
            if (selectedTestVersionIdDelegate.value != null && selectedTestVersionIdDelegate.value == objId) selectedTestVersionIdDelegate.value = null
            else if (selectedTestArtefaIdDelegate.value != null && selectedTestArtefaIdDelegate.value == objId) selectedTestArtefaIdDelegate.value = null
            else if (selectedHojaArtefaIdDelegate.value != null && selectedHojaArtefaIdDelegate.value == objId) selectedHojaArtefaIdDelegate.value = null
            else if (selectedAgenteIdDelegate.value != null && selectedAgenteIdDelegate.value == objId) { selectedAgenteIdDelegate.value = null; agenteListRefreshKeyDelegate.intValue++ }
            else if (selectedCasoInversionIdDelegate.value != null && selectedCasoInversionIdDelegate.value == objId) { selectedCasoInversionIdDelegate.value = null; empRefreshKeyDelegate.value++ }
            else if (selectedRondaIdDelegate.value != null && selectedRondaIdDelegate.value == objId) { selectedRondaIdDelegate.value = null; empRefreshKeyDelegate.value++ }
            else if (selectedAportacionIdDelegate.value != null && selectedAportacionIdDelegate.value == objId) { selectedAportacionIdDelegate.value = null; empRefreshKeyDelegate.value++ }
            else if (selectedQuehacerIdDelegate.value != null && selectedQuehacerIdDelegate.value == objId) selectedQuehacerIdDelegate.value = null
            else if (editingQuehacerCreationIdDelegate.value != null && editingQuehacerCreationIdDelegate.value == objId) editingQuehacerCreationIdDelegate.value = null
            else if (selectedPlanIdDelegate.value != null && selectedPlanIdDelegate.value == objId) selectedPlanIdDelegate.value = null
            else if (selectedTareaIdDelegate.value != null && selectedTareaIdDelegate.value == objId) selectedTareaIdDelegate.value = null
            else if (selectedMonederoIdDelegate.value != null && selectedMonederoIdDelegate.value == objId) selectedMonederoIdDelegate.value = null
            else if (selectedArverIdDelegate.value != null && selectedArverIdDelegate.value == objId) selectedArverIdDelegate.value = null
            else if (selectedArtefactoIdDelegate.value != null && selectedArtefactoIdDelegate.value == objId) selectedArtefactoIdDelegate.value = null
            else if (selectedEstacionIdDelegate.value != null && selectedEstacionIdDelegate.value == objId) { selectedEstacionIdDelegate.value = null; estacionListRefreshKeyDelegate.intValue++ }
            else if (selectedEmprendimientoIdDelegate.value != null && selectedEmprendimientoIdDelegate.value == objId) selectedEmprendimientoIdDelegate.value = null
            else if (selectedEntityIdDelegate.value != null && selectedEntityIdDelegate.value == objId) selectedEntityIdDelegate.value = null
            else if (selectedCedulaFiscalIdDelegate.value != null && selectedCedulaFiscalIdDelegate.value == objId) { selectedCedulaFiscalIdDelegate.value = null; cedulaFiscalRefreshKeyDelegate.intValue++ }
            // This toast shows even when no selection matched objId and the chain cleared nothing.
            // Caso inversion, ronda and aportacion all bump the same emp refresh key, while
            // agente, estacion and cedula fiscal each have their own counter.
            Toast.makeText(context, context.getString(R.string.msg_deleted), Toast.LENGTH_SHORT).show()
        }
    } catch (_: Exception) {
        // This runs when resolving the endpoint, sending the request or handling the response
        // throws. The exception detail is dropped, and only the generic delete error is shown.
        Toast.makeText(context, context.getString(R.string.msg_error_delete), Toast.LENGTH_SHORT).show()
    }
    // These resets sit outside the try, so they run after a success, an HTTP error or a caught
    // exception, which ends the delete in progress.
    isDeletingDelegate.value = false
    deleteTargetDelegate.value = null
}
