package art.abior.android.ui.tasks

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.iot.IotFieldsState
import art.abior.android.ui.iot.IotPasoFieldsSection
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Aplica el nuevo valor de autoConsumir al instante y lo guarda en segundo plano.
private fun onAutoConsumirChange(
    scope: CoroutineScope,
    autoConsumir: MutableState<Boolean>,
    newValue: Boolean,
    save: suspend (Boolean) -> Unit,
) {
    // The state is set before the save is launched, so the UI reflects the new value immediately;
    // a failed save does not revert it.
    autoConsumir.value = newValue
    scope.launch {
        save(newValue)
    }
}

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
        Text(
            "Cuando un Procedimiento se ejecute y llegue a este paso, " +
                "ABIor disparara un comando IoT segun el modo elegido.",
            color = Abior.textMuted,
            fontSize = 12.sp,
        )
        Spacer(Modifier.height(8.dp))
        // The trailing true is passed positionally to the shared section; its meaning is defined
        // there, not here.
        IotPasoFieldsSection(
            emprendimientoId,
            iotState,
            onChange,
            true,
        )
    }
}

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
                // The click handler runs the suspending save in a coroutine on the given scope; if
                // that scope is cancelled (for example, the screen leaves composition), the save
                // and its follow-up callbacks are dropped.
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
        Text("Guardar", color = Abior.accent)
    }
}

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
            // These updates run only when save returns success; on failure nothing changes and the
            // dialog stays open with the user's values, so they can retry.
            onIotConfigured(true)
            onIotEsperarSeg(iotState.esperarSeg)
            onIotModo(iotState.modo)
            onCloseDialog()
        }
}

@Composable
private fun IotDialogButton(
    onDismiss: () -> Unit,
) {
    TextButton(
        onClick = { onDismiss() }
    ) {
        // Cancel only closes the dialog; edits in iotState are not saved, and the caller decides
        // whether they are kept.
        Text("Cancelar", color = Abior.accent)
    }
}
