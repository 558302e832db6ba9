/*
 * Shows the list of conditions for one object in a collapsible section, and lets the user add or
 * drop them. The list is fetched once per objectId on the IO dispatcher, and nothing is drawn
 * until that fetch ends. The result is held in a single state list that the remove and create
 * calls receive. The add button opens CrearCondicionanteDialog, which only gathers a tipo, a model
 * key and an ID, then hands them back through onCrear.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.CondicionanteDto
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each pair is a tipo key and its display label: the first is the value compared against
 * CondicionanteDto.tipo and sent by the dialog, the second is only shown; both screens fall back
 * to the raw key when no pair matches.
 */
private val TIPOS = listOf(
    "terminado" to "Hasta que esten terminados",
    "en_proceso" to "Hasta que esten en ejecución",
    "no_en_proceso" to "Siempre que NO esten en ejecución",
    "no_iniciado" to "Siempre que NO se hayan iniciado",
)

@Composable
fun CondicionantesSection(
    contentTypeModel: String,
    objectId: String,
    modifier: Modifier = Modifier,
) {
    // Starts empty and is replaced wholesale on a successful fetch; removeCondicionante and
    // createCondicionante get this same holder, so any change they make to it recomposes the
    // section.
    val condicionantes = remember { mutableStateOf<List<CondicionanteDto>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val showDialog = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Keyed on objectId alone, so the fetch reruns when objectId changes but not when only
    // contentTypeModel does.
    LaunchedEffect(objectId) {
        try {
            val resp = withContext(Dispatchers.IO) { fetchCondicionantes(contentTypeModel, objectId) }
            // A non-successful response or a thrown exception leaves the list as it was (empty on
            // first load), so errors show up as "Sin condicionantes" rather than as a message.
            if (resp.isSuccessful) {
                condicionantes.value = resp.body()?.results ?: emptyList()
            }
        } catch (_: Exception) {}
        // Runs after both success and a caught failure, so the section always appears once the
        // fetch has finished.
        isLoading.value = false
    }

    // While loading, the composable emits nothing at all, not even the header.
    if (isLoading.value) return

    // all() on an empty list is true, so with zero conditions the header shows the open lock, the
    // primary accent and badge "0"; a single unmet entry turns it to the closed lock and red.
    val allMet = condicionantes.value.all { it.seCumple }

    CollapsibleSection(
        icon = if (allMet) Icons.Outlined.LockOpen else Icons.Outlined.Lock,
        title = "Condicionantes",
        accent = if (allMet) Abior.accentPrimary else Color(0xFFF44336),
        badge = condicionantes.value.size.toString(),
        modifier = modifier
            .padding(horizontal = 20.dp, vertical = 4.dp),
        onAdd = { showDialog.value = true },
    ) {
        Column(modifier = Modifier.padding(horizontal = 4.dp)) {
            if (condicionantes.value.isEmpty()) {
                Text("Sin condicionantes", modifier = Modifier.padding(14.dp), color = Abior.textMuted, fontSize = 13.sp)
            } else {
                for (c in condicionantes.value) {
                    Surface(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                        shape = RoundedCornerShape(10.dp),
                        color = if (c.seCumple) Abior.accentPrimary.copy(alpha = 0.06f) else Color(0xFFF44336).copy(alpha = 0.08f),
                    ) {
                        Row(
                            modifier = Modifier.padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(
                                if (c.seCumple) Color(0xFF4CAF50) else Color(0xFFF44336)
                            ))
                            Spacer(modifier = Modifier.width(10.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                // Maps the stored key to its label, e.g. "en_proceso" becomes
                                // "Hasta que esten en ejecución", while an unknown key such as
                                // "otro" is shown as "otro".
                                val tipoLabel = c.tipo.let { t -> TIPOS.firstOrNull { it.first == t }?.second ?: t }
                                Text(tipoLabel, color = Abior.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                                // Prefers the alias, then the first 8 characters of the required
                                // object's ID (e.g. "a1b2c3d4e5" shows "a1b2c3d4"), and an empty
                                // line when both are null.
                                Text(c.reqObjetoAlias ?: c.reqObjectId?.take(8) ?: "",
                                    color = Abior.textMuted, fontSize = 12.sp)
                            }
                            Icon(Icons.Outlined.Close, contentDescription = null,
                                modifier = Modifier.size(16.dp).clickable {
                                    // The coroutine runs in the composition's scope, so it is
                                    // cancelled if this section leaves the screen before the call
                                    // returns.
                                    scope.launch { removeCondicionante(c, condicionantes) }
                                }, tint = Abior.textMuted)
                        }
                    }
                }
            }
        }
    }

    // The dialog is only in the composition while showDialog is true, so its remembered fields
    // reset to their defaults each time it is opened.
    if (showDialog.value) {
        CrearCondicionanteDialog(
            onDismiss = { showDialog.value = false },
            onCrear = { tipo, reqCtModel, reqObjectId ->
                scope.launch {
                    // contentTypeModel and objectId identify the object that owns the condition,
                    // while reqCtModel and reqObjectId identify the one it depends on.
                    createCondicionante(contentTypeModel, objectId, reqCtModel, reqObjectId, tipo, context, condicionantes)
                }
                showDialog.value = false
            },
        )
    }
}

@Composable
private fun CrearCondicionanteDialog(
    onDismiss: () -> Unit,
    onCrear: (tipo: String, reqCtModel: String, reqObjectId: String) -> Unit,
) {
    // Defaults match the first entries of TIPOS and models, so the two pickers always start on a
    // valid key.
    val tipo = remember { mutableStateOf("terminado") }
    val reqModel = remember { mutableStateOf("desar.plan") }
    val reqId = remember { mutableStateOf("") }
    val tipoExpanded = remember { mutableStateOf(false) }
    val modelExpanded = remember { mutableStateOf(false) }
    // Keys are the model identifiers passed to onCrear as reqCtModel, and labels are only for
    // display.
    val models = listOf("desar.plan" to "Plan", "desar.quehacer" to "Quehacer", "desar.fase" to "Fase", "desar.tarea" to "Tarea")

    // Both Cancelar and a tap outside call onDismiss; the caller closes the dialog itself after
    // onCrear, so the dialog never hides itself.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Abior.bgElevated,
        confirmButton = {
            Button(onClick = { onCrear(tipo.value, reqModel.value, reqId.value) },
                enabled = reqId.value.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary)
            ) { Text("Crear") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
        title = { Text("Nuevo condicionante", color = Abior.textPrimary) },
        text = {
            Column {
                Text("Tipo de condicion", color = Abior.textMuted, fontSize = 12.sp)
                Spacer(modifier = Modifier.height(4.dp))
                // The Box gives the DropdownMenu the Surface as its anchor, so the menu opens at
                // the picker's top-left.
                Box(contentAlignment = Alignment.TopStart) {
                    Surface(modifier = Modifier.fillMaxWidth().clickable { tipoExpanded.value = true },
                        shape = RoundedCornerShape(8.dp), color = Abior.bgSurface) {
                        Row(modifier = Modifier.padding(12.dp)) {
                            // Same key-to-label lookup as the list rows, so the picker shows the
                            // human label of the selected tipo.
                            val label = TIPOS.firstOrNull { it.first == tipo.value }?.second ?: tipo.value
                            Text(label, modifier = Modifier.weight(1f), color = Abior.textPrimary, fontSize = 13.sp)
                            Icon(Icons.Outlined.KeyboardArrowDown, contentDescription = null, tint = Abior.textMuted)
                        }
                    }
                    DropdownMenu(expanded = tipoExpanded.value,
                        onDismissRequest = { tipoExpanded.value = false },
                        containerColor = Abior.bgElevated) {
                        for ((key, label) in TIPOS) {
                            DropdownMenuItem(text = { Text(label, color = Abior.textPrimary, fontSize = 13.sp) },
                                onClick = { tipo.value = key; tipoExpanded.value = false })
                        }
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                Text("Tipo de elemento requerido", color = Abior.textMuted, fontSize = 12.sp)
                Spacer(modifier = Modifier.height(4.dp))
                Box(contentAlignment = Alignment.TopStart) {
                    Surface(modifier = Modifier.fillMaxWidth().clickable { modelExpanded.value = true },
                        shape = RoundedCornerShape(8.dp), color = Abior.bgSurface) {
                        Row(modifier = Modifier.padding(12.dp)) {
                            // Uses the dialog-local models list rather than TIPOS, falling back to
                            // the raw key if reqModel ever holds one not in that list.
                            val label = models.firstOrNull { it.first == reqModel.value }?.second ?: reqModel.value
                            Text(label, modifier = Modifier.weight(1f), color = Abior.textPrimary, fontSize = 13.sp)
                            Icon(Icons.Outlined.KeyboardArrowDown, contentDescription = null, tint = Abior.textMuted)
                        }
                    }
                    DropdownMenu(expanded = modelExpanded.value,
                        onDismissRequest = { modelExpanded.value = false },
                        containerColor = Abior.bgElevated) {
                        for ((key, label) in models) {
                            DropdownMenuItem(text = { Text(label, color = Abior.textPrimary) },
                                onClick = { reqModel.value = key; modelExpanded.value = false })
                        }
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                Text("ID del elemento requerido", color = Abior.textMuted, fontSize = 12.sp)
                Spacer(modifier = Modifier.height(4.dp))
                // Free-text entry: there is no format or existence check here, so whatever is
                // typed (once not blank) becomes reqObjectId.
                OutlinedTextField(value = reqId.value, onValueChange = { reqId.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("ID") },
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
    )
}
