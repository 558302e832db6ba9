/*
 * Saves one procedure step's IoT actuator settings from the dialog's form state and mirrors them
 * into caller-held Compose states. The form is turned into an IotProcedPasoFieldsBody and sent
 * through updateProcedPasoIotFields on the IO dispatcher. On success the configured flag, wait
 * seconds and mode are copied into their states; an HTTP error or a thrown exception only shows a
 * toast. Toasts and state writes run in the caller's coroutine context once withContext returns.
 */
package art.abior.android.ui.tasks

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import art.abior.android.data.model.IotProcedPasoFieldsBody
import art.abior.android.ui.iot.IotFieldsState
import art.abior.android.ui.iot.toComandoPayload

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ---------------------------------------------------------------------------
// IoT config
// ---------------------------------------------------------------------------

internal suspend fun saveIotCommand(
    context: Context,
    iotState: MutableState<IotFieldsState>,
    procedPasoId: String,
    iotConfigured: MutableState<Boolean>,
    iotEsperarSeg: MutableState<Int>,
    iotModo: MutableState<String>,
    showIotDialog: MutableState<Boolean>,
) {
    try {
        val state = iotState.value
        // An actuator is sent only when the form is enabled and has an actuator; otherwise the
        // else body clears the step's IoT config.
        val body = if (state.enabled && state.actuadorId != null) {
            IotProcedPasoFieldsBody(
                iotActuador        = state.actuadorId,
                iotComandoPayload  = state.toComandoPayload(),
                iotEsperarSegundos = state.esperarSegundos,
                iotModo            = state.modo,
            )
        } else {
            // Clearing values: no actuator, an empty payload, zero wait seconds and mode "auto".
            IotProcedPasoFieldsBody(
                iotActuador        = null,
                iotComandoPayload  = emptyMap(),
                iotEsperarSegundos = 0,
                iotModo            = "auto",
            )
        }
        val response = withContext(Dispatchers.IO) {
            updateProcedPasoIotFields(procedPasoId, body)
        }
        if (response.isSuccessful) {
            // The state is read again here, as it may have changed while the request ran
            val current = iotState.value
            iotConfigured.value = current.enabled && current.actuadorId != null
            iotEsperarSeg.value = current.esperarSegundos
            iotModo.value       = current.modo
            Toast.makeText(context, "Comando IoT guardado", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "HTTP ${response.code()}", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
    // The dialog closes after success, an HTTP error or a caught exception alike.
    showIotDialog.value = false
}
