/*
 * Shows the "detonantes" attached to one object, identified by a content-type model and an id,
 * inside a collapsible section, and lets the user add or remove them. DetonantesSection loads the
 * list on an IO dispatcher when it first appears and again whenever objectId changes. The list
 * lives in one state holder that drives both the badge count and the rows, and the section draws
 * nothing until the first load finishes. Each row turns stored event and action keys into labels
 * through EVENTOS and ACCIONES, falling back to the raw key. CrearDetonanteDialog collects an
 * event, an action, a target model and a target id and returns them through onCrear; the section
 * then launches the creation on its own coroutine scope and closes the dialog.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.FlashOn
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.model.DetonanteDto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pairs of stored key and visible label for events. The key is what gets passed to creation and
 * matched against DetonanteDto.evento. List order is the order of the dropdown entries.
 */
private val EVENTOS = listOf(
    "al_iniciar" to "Al iniciarse",
    "al_terminar" to "Al terminarse",
    "al_impedimento" to "Al tener impedimento",
    "al_pausar" to "Al pausarse",
    "al_revisar" to "Al pasar a revision",
)

/**
 * Pairs of stored key and label for actions, matched against DetonanteDto.accion and listed in
 * this order in the action dropdown.
 */
private val ACCIONES = listOf(
    "iniciar" to "Iniciar (en ejecución)",
    "preparar" to "Preparar (en preparacion)",
    "agendar" to "Agendar",
)

/**
 * contentTypeModel and objectId name the object that owns the detonantes. Both are used for the
 * initial fetch and again when a new one is created.
 */
@Composable
fun DetonantesSection(
    contentTypeModel: String,
    objectId: String,
    modifier: Modifier = Modifier,
) {
    // The MutableState itself, not its value, is handed to the remove and create helpers, so they
    // can write the list and the section recomposes from that write.
    val detonantes = remember { mutableStateOf(emptyList<DetonanteDto>()) }
    // Starts true so nothing is drawn before the first fetch ends. Nothing sets it back to true,
    // so a later refetch keeps showing the old list until the new one arrives.
    val isLoading = remember { mutableStateOf(true) }
    val showDialog = remember { mutableStateOf(false) }
    // Coroutines launched on this scope are cancelled when the section leaves composition.
    val scope = rememberCoroutineScope()
    // Read during composition because the onCrear callback runs later, outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current

    // Keyed only on objectId: a new objectId cancels and restarts the fetch, while a change to
    // contentTypeModel alone does not refetch.
    LaunchedEffect(objectId) {
        try {
            val resp = withContext(Dispatchers.IO) {
                fetchDetonantes(contentTypeModel, objectId)
            }
            // A non-success response leaves the current list as it is. A successful response with
            // a null body or null results sets an empty list.
            if (resp.isSuccessful) {
                detonantes.value = resp.body()?.results ?: emptyList()
            }
        } catch (_: Exception) {
        }
        // Reached whether the call succeeds, returns an error status or throws an Exception. The
        // section therefore still appears after a failed load, showing whatever list it already
        // held.
        isLoading.value = false
    }

    // While loading, this early return skips both the section and the dialog.
    if (isLoading.value) return

    // The badge is the list size as text, so an empty list shows "0". onAdd only raises the dialog
    // flag; the dialog itself is composed further down.
    CollapsibleSection(
        icon = Icons.Outlined.FlashOn,
        title = "Detonantes",
        accent = Color(0xFFFF9800),
        badge = detonantes.value.size.toString(),
        modifier = modifier.padding(horizontal = 20.dp, vertical = 4.dp),
        onAdd = { showDialog.value = true },
        createIconTint = Color(0xFFFF9800),
    ) {
        Column(modifier = Modifier.padding(horizontal = 4.dp)) {
            // Shown when the fetch returned nothing, failed, or the last item was removed.
            if (detonantes.value.isEmpty()) {
                Text(
                    text = "Sin detonantes",
                    modifier = Modifier.padding(14.dp),
                    color = Abior.textMuted,
                    fontSize = 13.sp,
                )
            } else {
                // One tinted card per dto, in the order the list holds them.
                detonantes.value.forEach { dto ->
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 3.dp),
                        shape = RoundedCornerShape(10.dp),
                        color = Color(0xFFFF9800).copy(alpha = 0.06f),
                    ) {
                        Row(
                            modifier = Modifier.padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.Outlined.FlashOn,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = Color(0xFFFF9800),
                            )
                            Spacer(Modifier.width(10.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                // An unknown key is shown as it is. For example, evento
                                // "al_pausar" shows "Al pausarse", while an unlisted "x" shows
                                // "x".
                                val eventoLabel = EVENTOS.find { it.first == dto.evento }?.second ?: dto.evento
                                val accionLabel = ACCIONES.find { it.first == dto.accion }?.second ?: dto.accion
                                Text(
                                    text = "$eventoLabel \u2192 $accionLabel",
                                    color = Abior.textPrimary,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                                // Uses the alias first, then the first 8 characters of the target
                                // id, then an empty line. For example, id "a1b2c3d4e5f6" with no
                                // alias shows "a1b2c3d4". take(8) on a shorter id returns the
                                // whole id.
                                Text(
                                    text = dto.targetObjetoAlias ?: dto.targetObjectId?.take(8) ?: "",
                                    color = Abior.textMuted,
                                    fontSize = 12.sp,
                                )
                            }
                            Icon(
                                Icons.Outlined.Close,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(16.dp)
                                    .clickable {
                                        // Each row's delete runs in its own coroutine on the
                                        // section's scope. Tapping twice quickly launches two
                                        // deletions of the same dto. The list is updated through
                                        // the shared state holder, so the row disappears only when
                                        // removeDetonanteFromList writes to it.
                                        scope.launch { removeDetonanteFromList(dto, detonantes) }
                                    },
                                tint = Abior.textMuted,
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog is in composition only while the flag is true. Its remembered fields are
    // discarded when it closes, so every opening starts from the defaults.
    if (showDialog.value) {
        CrearDetonanteDialog(
            onDismiss = { showDialog.value = false },
            onCrear = { evento, accion, targetCtModel, targetObjectId ->
                scope.launch {
                    // Runs in a launched coroutine, while the flag is cleared right after launch.
                    // The dialog therefore closes before creation finishes, and any new row
                    // appears only when the helper writes to detonantes.
                    createDetonanteAndRefresh(
                        contentTypeModel = contentTypeModel,
                        objectId = objectId,
                        evento = evento,
                        accion = accion,
                        targetCtModel = targetCtModel,
                        targetObjectId = targetObjectId,
                        context = context,
                        detonantes = detonantes,
                    )
                }
                showDialog.value = false
            },
        )
    }
}

/**
 * A stateless choice form. It never creates anything itself; it only reports the four chosen
 * values through onCrear.
 */
@Composable
private fun CrearDetonanteDialog(
    onDismiss: () -> Unit,
    onCrear: (evento: String, accion: String, targetCtModel: String, targetObjectId: String) -> Unit,
) {
    // Defaults are "al_terminar", "iniciar" and "desar.plan". The id starts empty, which keeps
    // Crear disabled until something is typed.
    val selectedEvento = remember { mutableStateOf("al_terminar") }
    val selectedAccion = remember { mutableStateOf("iniciar") }
    val targetCtModel = remember { mutableStateOf("desar.plan") }
    val targetObjectId = remember { mutableStateOf("") }
    // One open flag per dropdown. Each flag is set by tapping its surface and cleared by picking
    // an item or dismissing the menu.
    val showEventoPicker = remember { mutableStateOf(false) }
    val showAccionPicker = remember { mutableStateOf(false) }
    val showModelPicker = remember { mutableStateOf(false) }

    // Keys here are the values passed as targetCtModel; labels are only for display. The list is
    // rebuilt on each recomposition.
    val models = listOf(
        "desar.plan" to "Plan",
        "desar.quehacer" to "Quehacer",
        "desar.fase" to "Fase",
        "desar.tarea" to "Tarea",
    )

    // Outside taps, back and Cancelar all call onDismiss. Crear calls only onCrear, so closing
    // after Crear is left to the caller, which clears its flag.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Abior.bgElevated,
        title = { Text("Nuevo detonante", color = Abior.textPrimary) },
        text = {
            Column {
                Text("Cuando este elemento...", color = Abior.textMuted, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))

                // The Box makes the DropdownMenu share the surface's position, so the menu opens
                // anchored at the field that was tapped.
                Box {
                    Surface(
                        modifier = Modifier.fillMaxWidth().clickable { showEventoPicker.value = true },
                        shape = RoundedCornerShape(8.dp),
                        color = Abior.bgSurface,
                    ) {
                        Row(modifier = Modifier.padding(12.dp)) {
                            // Shows the label for the selected key, or the key itself if it is not
                            // in EVENTOS.
                            Text(
                                EVENTOS.find { it.first == selectedEvento.value }?.second ?: selectedEvento.value,
                                color = Abior.textPrimary,
                                fontSize = 13.sp,
                                modifier = Modifier.weight(1f),
                            )
                            Icon(Icons.Outlined.KeyboardArrowDown, null, tint = Abior.textMuted)
                        }
                    }
                    DropdownMenu(
                        expanded = showEventoPicker.value,
                        onDismissRequest = { showEventoPicker.value = false },
                        containerColor = Abior.bgElevated,
                    ) {
                        // Picking an item stores its key and closes the menu in the same click.
                        EVENTOS.forEach { (key, label) ->
                            DropdownMenuItem(
                                text = { Text(label, color = Abior.textPrimary, fontSize = 13.sp) },
                                onClick = { selectedEvento.value = key; showEventoPicker.value = false },
                            )
                        }
                    }
                }

                Spacer(Modifier.height(12.dp))
                Text("Entonces...", color = Abior.textMuted, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))

                Box {
                    Surface(
                        modifier = Modifier.fillMaxWidth().clickable { showAccionPicker.value = true },
                        shape = RoundedCornerShape(8.dp),
                        color = Abior.bgSurface,
                    ) {
                        Row(modifier = Modifier.padding(12.dp)) {
                            Text(
                                ACCIONES.find { it.first == selectedAccion.value }?.second ?: selectedAccion.value,
                                color = Abior.textPrimary,
                                fontSize = 13.sp,
                                modifier = Modifier.weight(1f),
                            )
                            Icon(Icons.Outlined.KeyboardArrowDown, null, tint = Abior.textMuted)
                        }
                    }
                    DropdownMenu(
                        expanded = showAccionPicker.value,
                        onDismissRequest = { showAccionPicker.value = false },
                        containerColor = Abior.bgElevated,
                    ) {
                        // Same pattern as the event menu, writing into selectedAccion.
                        ACCIONES.forEach { (key, label) ->
                            DropdownMenuItem(
                                text = { Text(label, color = Abior.textPrimary, fontSize = 13.sp) },
                                onClick = { selectedAccion.value = key; showAccionPicker.value = false },
                            )
                        }
                    }
                }

                Spacer(Modifier.height(12.dp))
                Text("Tipo de elemento objetivo", color = Abior.textMuted, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))

                Box {
                    Surface(
                        modifier = Modifier.fillMaxWidth().clickable { showModelPicker.value = true },
                        shape = RoundedCornerShape(8.dp),
                        color = Abior.bgSurface,
                    ) {
                        Row(modifier = Modifier.padding(12.dp)) {
                            // Falls back to the raw model key if it is not one of the four listed.
                            Text(
                                models.find { it.first == targetCtModel.value }?.second ?: targetCtModel.value,
                                color = Abior.textPrimary,
                                fontSize = 13.sp,
                                modifier = Modifier.weight(1f),
                            )
                            Icon(Icons.Outlined.KeyboardArrowDown, null, tint = Abior.textMuted)
                        }
                    }
                    DropdownMenu(
                        expanded = showModelPicker.value,
                        onDismissRequest = { showModelPicker.value = false },
                        containerColor = Abior.bgElevated,
                    ) {
                        // Picking a type stores its key and closes the menu in the same click.
                        models.forEach { (key, label) ->
                            DropdownMenuItem(
                                text = { Text(label, color = Abior.textPrimary) },
                                onClick = { targetCtModel.value = key; showModelPicker.value = false },
                            )
                        }
                    }
                }

                Spacer(Modifier.height(12.dp))
                Text("ID del elemento objetivo", color = Abior.textMuted, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))
                // Free text, with no check on its format. Whitespace-only input keeps Crear
                // disabled, but a value like " 42" is passed with its space, because onCrear
                // receives the text untrimmed.
                OutlinedTextField(
                    value = targetObjectId.value,
                    onValueChange = { targetObjectId.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("ID", color = Abior.textMuted) },
                    singleLine = true,
                    shape = RoundedCornerShape(8.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Abior.textPrimary,
                        unfocusedTextColor = Abior.textPrimary,
                        focusedBorderColor = Abior.accentPrimary,
                        unfocusedBorderColor = Abior.bgSurface,
                    ),
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    onCrear(
                        selectedEvento.value,
                        selectedAccion.value,
                        targetCtModel.value,
                        targetObjectId.value,
                    )
                },
                enabled = targetObjectId.value.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9800)),
            ) { Text("Crear") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar", color = Abior.textMuted) }
        },
    )
}
