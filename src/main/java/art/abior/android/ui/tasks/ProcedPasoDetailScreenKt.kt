/*
 * Renders the IoT block of a procedure step from state holders the caller owns, so this composable
 * keeps no state of its own. It reads the configured flag, the command fields, the mode and the
 * wait seconds, and recomposes whenever any of them change. Its only writes are setting
 * showIotDialog to true and passing the scope, context and step id to onIotActionClick when the
 * trigger button is tapped.
 */
package art.abior.android.ui.tasks

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.iot.IotFieldsState
import art.abior.android.ui.theme.Abior

/**
 * IoT section of the procedure step detail screen: a header row (icon, title and a configure
 * button) followed by either the configured command's details or a hint.
 */
@Composable
internal fun IotSection(
    scope: kotlinx.coroutines.CoroutineScope,
    procedPasoId: String,
    context: Context,
    iotConfigured: MutableState<Boolean>,
    showIotDialog: MutableState<Boolean>,
    iotState: MutableState<IotFieldsState>,
    iotModo: MutableState<String>,
    iotEsperarSeg: MutableState<Int>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Orange when a command is configured, muted otherwise; a null contentDescription
            // leaves the icon decorative for accessibility services.
            Icon(
                imageVector = Icons.Outlined.Bolt,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (iotConfigured.value) Color(0xFFF97316) else Abior.textMuted,
            )
            Spacer(Modifier.width(8.dp))
            // weight(1f) makes the title fill the row's spare width, which pushes the button to
            // the trailing edge.
            Text(
                "Comando IoT",
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                color = Abior.textPrimary,
                modifier = Modifier.weight(1f),
            )
            // Only ever sets the shared flag to true; nothing in this section sets it back to
            // false.
            TextButton(onClick = { showIotDialog.value = true }) {
                Text(if (iotConfigured.value) "Editar" else "+ Agregar")
            }
        }

        if (iotConfigured.value) {
            Spacer(Modifier.height(6.dp))
            // Shows at most the first 8 characters of the id, so "abcdef123456" becomes
            // "abcdef12", and a shorter id is shown whole; a null id shows "?".
            val actuadorIdValue = iotState.value.actuadorId?.take(8) ?: "?"
            // The value is appended only when it is not blank, so accion "ON" with valor "50"
            // reads "ON=50", and with a blank valor it reads "ON".
            Text(
                "Actuador: ${actuadorIdValue} · ${iotState.value.accion}${iotState.value.valorAccion.isNotBlank().let { hasVal -> if (hasVal) "=${iotState.value.valorAccion}" else "" }}",
                fontSize = 12.sp,
                color = Abior.textSecondary,
            )
            Text(
                "Modo: ${iotModo.value} · esperar ${iotEsperarSeg.value} seg tras disparo",
                fontSize = 11.sp,
                color = Abior.textMuted,
            )
            Spacer(Modifier.height(8.dp))
            // The click lambda is remembered with only these three keys and is rebuilt only when
            // one of them changes; it captures no IoT state, so onIotActionClick gets just the
            // scope, context and step id.
            Button(
                onClick = remember(scope, procedPasoId, context) {
                    { onIotActionClick(scope, context, procedPasoId) }
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Disparar Accion")
            }
        } else {
            Text(
                "Sin comando IoT configurado. Tap '+ Agregar' para vincular un actuador y mezclar pasos humanos con automaticos en este Procedimiento.",
                fontSize = 11.sp,
                color = Abior.textMuted,
            )
        }
    }
}
