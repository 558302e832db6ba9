/*
 * Renders a collapsible editor for an optional IoT command on a procedure step or task, and turns
 * its state into a request map. The composable never holds the command itself: each edit sends a
 * copy of the incoming IotFieldsState to onState, so the parent must pass the new state back in
 * before the screen changes. While the command is on and a scope id is given, a launched effect
 * loads the actuators of every device in that scope into local state that feeds the actuator
 * picker. toComandoPayload then reduces the chosen action and value to the map that is sent.
 */
package art.abior.android.ui.iot

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.model.ActuadorDto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Editor compartido del "comando IoT" de un paso o tarea de un procedimiento.
 * El interruptor de la cabecera activa el comando; con [IotFieldsState.enabled]
 * en `false` solo se muestra la cabecera.
 *
 * El padre maneja el estado a traves de [onState]. El payload se arma con
 * [IotFieldsState.toComandoPayload].
 *
 * Al activarse trae los dispositivos del emprendimiento y sus actuadores; la
 * lista queda en memoria mientras el composable vive.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IotPasoFieldsSection(
    dispositivosScopeEmprendimientoId: String?,
    state: IotFieldsState,
    onState: (IotFieldsState) -> Unit,
    showProcedPasoExtras: Boolean = false,   // muestra la espera en segundos y el modo de ejecucion
    modifier: Modifier = Modifier,
) {
    // Actuators loaded by the effect below, kept across recompositions only while this composable
    // stays in the composition; it starts empty, so the picker has no items until a load succeeds.
    val actuadores = remember { mutableStateOf<List<ActuadorDto>>(emptyList()) }
    // The three menu-open flags are local UI state and are never written to IotFieldsState.
    var actuadorMenuExpanded by remember { mutableStateOf(false) }
    var accionMenuExpanded by remember { mutableStateOf(false) }
    var modoMenuExpanded by remember { mutableStateOf(false) }

    // Cargar actuadores del emprendimiento cuando hay config activa.
    LaunchedEffect(state.enabled, dispositivosScopeEmprendimientoId) {
        // The effect restarts whenever the switch or the scope id changes; turning the switch off
        // returns early without clearing the list, so the previously loaded actuators remain.
        if (!state.enabled || dispositivosScopeEmprendimientoId.isNullOrBlank()) return@LaunchedEffect
        try {
            // The device list's body is read without checking isSuccessful; a missing body or
            // results yields no device ids and so an empty actuator list.
            val devs = withContext(Dispatchers.IO) { fetchDispositivos(dispositivosScopeEmprendimientoId) }
            val deviceIds = devs.body()?.results?.map { it.id } ?: emptyList()
            val all = mutableListOf<ActuadorDto>()
            for (devId in deviceIds) {
                // Requests run one device after another on the IO dispatcher; a device whose
                // response is not successful adds nothing, and the loop goes on.
                val r = withContext(Dispatchers.IO) { fetchActuadoresPaso(devId) }
                if (r.isSuccessful) all.addAll(r.body()?.results ?: emptyList())
            }
            // The list is replaced only after every device has been queried, so partial results
            // are never shown; an exception anywhere in the loop leaves the previous list in
            // place.
            actuadores.value = all
        } catch (_: Exception) { /* se ignora; la lista queda como estaba */ }
    }

    // Local copy of the flag read by both the switch and the early return below.
    val enabled = state.enabled
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = Abior.bgElevated,
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Outlined.Bolt, null,
                    Modifier.size(18.dp), tint = Abior.accentPrimary,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    "Comando IoT (opcional)",
                    color = Abior.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The weighted spacer pushes the switch to the right end of the header row.
                Spacer(Modifier.weight(1f))
                // Toggling emits a copy with only enabled changed; the actuator, action and other
                // fields survive being switched off and on again.
                Switch(
                    checked = enabled,
                    onCheckedChange = { onState(state.copy(enabled = it)) },
                )
            }
            // With the command off, only the header row is drawn and nothing below is composed.
            if (!enabled) return@Column

            Text(
                "Al ejecutar este paso/tarea se disparara un comando IoT.",
                color = Abior.textMuted,
                fontSize = 11.sp,
            )

            // Picker de actuador
            ExposedDropdownMenuBox(
                expanded = actuadorMenuExpanded,
                onExpandedChange = { actuadorMenuExpanded = it },
            ) {
                // The label is looked up in the loaded list, so a saved actuatorId whose actuator
                // has not loaded yet, or no longer exists, shows the placeholder while the id
                // stays in state.
                val dto = actuadores.value.firstOrNull { it.id == state.actuadorId }
                // The code is preferred over the name; for example, code null, name "Bomba" and
                // tipo "rele" give "Bomba (rele)".
                val label = if (dto != null) "${dto.code ?: dto.name} (${dto.tipo})" else "(elige actuador)"
                OutlinedTextField(
                    value = label,
                    onValueChange = {},
                    readOnly = true,
                    label = { Text("Actuador") },
                    modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable, enabled = true),
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = actuadorMenuExpanded) },
                )
                // Picking an item stores only the actuator's id in state and closes the menu.
                ExposedDropdownMenu(expanded = actuadorMenuExpanded, onDismissRequest = { actuadorMenuExpanded = false }) {
                    actuadores.value.forEach { a ->
                        DropdownMenuItem(
                            text = { Text("${a.code ?: a.name} (${a.tipo})") },
                            onClick = { onState(state.copy(actuadorId = a.id)); actuadorMenuExpanded = false },
                        )
                    }
                }
            }

            // Accion + valor
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                ExposedDropdownMenuBox(
                    expanded = accionMenuExpanded,
                    onExpandedChange = { accionMenuExpanded = it },
                    modifier = Modifier.weight(1f),
                ) {
                    // The field is read-only with a no-op change handler, so the action can change
                    // only through the menu below.
                    OutlinedTextField(
                        value = state.accion,
                        onValueChange = {},
                        readOnly = true,
                        label = { Text("Accion") },
                        modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable, true),
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = accionMenuExpanded) },
                    )
                    ExposedDropdownMenu(expanded = accionMenuExpanded, onDismissRequest = { accionMenuExpanded = false }) {
                        // The action is limited to these three fixed strings.
                        listOf("on", "off", "set").forEach { a ->
                            DropdownMenuItem(
                                text = { Text(a) },
                                onClick = { onState(state.copy(accion = a)); accionMenuExpanded = false },
                            )
                        }
                    }
                }
                // The value field appears only for "set"; a value typed earlier stays in state
                // after switching to "on" or "off", but toComandoPayload ignores it there.
                if (state.accion == "set") {
                    OutlinedTextField(
                        value = state.valorAccion,
                        onValueChange = { onState(state.copy(valorAccion = it)) },
                        label = { Text("Valor") },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            // The wait and mode controls are drawn only when the caller asks for them, and their
            // state fields are left untouched otherwise.
            if (showProcedPasoExtras) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Any text that is not an integer becomes 0, so clearing the field or typing
                    // "1a" shows "0" again; "12" stores 12.
                    OutlinedTextField(
                        value = state.esperarSegundos.toString(),
                        onValueChange = { onState(state.copy(esperarSegundos = it.toIntOrNull() ?: 0)) },
                        label = { Text("Esperar (s)") },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                    ExposedDropdownMenuBox(
                        expanded = modoMenuExpanded,
                        onExpandedChange = { modoMenuExpanded = it },
                        modifier = Modifier.weight(1f),
                    ) {
                        // The field shows the stored key, such as "manual_aprueba_antes", not the
                        // friendlier label from the menu.
                        OutlinedTextField(
                            value = state.modo,
                            onValueChange = {},
                            readOnly = true,
                            label = { Text("Modo") },
                            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable, true),
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = modoMenuExpanded) },
                        )
                        ExposedDropdownMenu(expanded = modoMenuExpanded, onDismissRequest = { modoMenuExpanded = false }) {
                            // Each pair maps the stored mode key to the text shown in the menu;
                            // only the key is written to state.
                            listOf(
                                "auto" to "Auto: dispara y avanza",
                                "manual_aprueba_antes" to "Aprueba antes",
                                "manual_confirma_despues" to "Confirma despues",
                            ).forEach { (key, lbl) ->
                                DropdownMenuItem(
                                    text = { Text(lbl, fontSize = 12.sp) },
                                    onClick = { onState(state.copy(modo = key)); modoMenuExpanded = false },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Construye el payload `comando_iot`:
 * `{ accion: "on|off|set", valor?: number }`. `valor` solo se incluye para
 * `set` cuando [IotFieldsState.valorAccion] es un numero valido.
 */
fun IotFieldsState.toComandoPayload(): Map<String, Any?> {
    // The map always has an "accion" entry, so "on" and "off" produce a single-entry payload.
    val out = mutableMapOf<String, Any?>("accion" to accion)
    if (accion == "set") {
        // The value is added as a Double only when it parses: "2.5" gives valor 2.5, while "abc"
        // or an empty string leaves out the "valor" key entirely.
        valorAccion.toDoubleOrNull()?.let { out["valor"] = it }
    }
    return out
}
