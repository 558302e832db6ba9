package art.abior.android.ui.tasks

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.launch

private fun onIotButtonClick(
    showIotDialog: MutableState<Boolean>
) {
    showIotDialog.value = true
}

@Composable
private fun IotButtonLabel(
    iotConfigured: MutableState<Boolean>,
    textButtonScope: RowScope
) {
    // The label depends only on iotConfigured; the "Editar" text appears once a configuration
    // exists, "+ Agregar" otherwise.
    Text(
        text = if (iotConfigured.value) "Editar" else "+ Agregar",
        fontSize = 12.sp,
    )
}

private fun onIotActionClick(
    scope: kotlinx.coroutines.CoroutineScope,
    context: Context,
    procedPasoId: String
) {
    // The action runs in the caller's scope, so it is cancelled if that scope ends before
    // runIotAction finishes.
    scope.launch {
        runIotAction(context, procedPasoId)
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
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f lets the text column take all space left after the switch, so long
        // descriptions wrap instead of pushing the switch off screen.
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
        Switch(
            checked = autoConsumir.value,
            onCheckedChange = remember(scope, procedPasoId, context) {
                {
                        newValue ->
                    onAutoConsumirChanged(scope, autoConsumir, context, procedPasoId, newValue)
                    Unit
                }
            }
        )
    }
}
