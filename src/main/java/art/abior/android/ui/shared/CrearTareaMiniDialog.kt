/*
 * Shows a modal form that creates one task through the API and passes the new task's id back to
 * the caller. A single composable keeps every form value in remembered state and draws it inside
 * an AlertDialog. On confirm it checks the input, builds a CreateTareaRequest and sends it from a
 * coroutine tied to the composition. Plan mode adds a dropdown for picking the target quehacer
 * from the supplied options, or for asking the caller to create one; direct mode uses the fixed
 * quehacerId. The assignee is chosen in a separate GafetePickerDialog that writes back into the
 * same state, and isSaving locks the dialog while a request is running.
 */
package art.abior.android.ui.shared

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CreateTareaRequest
import art.abior.android.ui.tasks.statusColor
import art.abior.android.ui.tasks.statusLabel
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.launch

/** Estados de tarea que se ofrecen al crear una nueva. El default
 *  es "sin_iniciar", pero se puede elegir otro. */
private val TAREA_STATUS_CHOICES = listOf(
    "sin_iniciar",
    "en_preparacion",
    "agendado",
    "en_proceso",
    "pausado",
    "con_impedimento",
    "para_revision",
    "terminado"
)

/**
 * Diálogo de creación rápida de tarea, llamable desde cualquier pantalla.
 *
 * Requiere exactamente uno de [quehacerId] o [planId]:
 * - Con [quehacerId], la tarea se crea en ese quehacer.
 * - Con [planId], se muestra un selector de quehacer entre [quehaceres]
 *   (inicializado con [preselectedQuehacerId]) y la opción de pedir uno
 *   nuevo vía [onCreateNewQuehacerRequested].
 *
 * El form incluye:
 *  - Alias (título) de la tarea.
 *  - Status inicial (default "sin_iniciar").
 *  - Fecha límite opcional.
 *  - Asignar a (gafete de [emprendimientoId]).
 */
@Composable
fun CrearTareaMiniDialog(
    onCreated: (id: String) -> Unit,
    onDismiss: () -> Unit,
    quehacerId: String? = null,
    planId: String? = null,
    quehaceres: List<QuehacerOption> = emptyList(),
    preselectedQuehacerId: String? = null,
    emprendimientoId: String? = null,
    onCreateNewQuehacerRequested: () -> Unit = {}
) {
    // Throws IllegalArgumentException before any state is created when both ids or neither is
    // given. For example, quehacerId = "x" with planId = null passes, while both set or both null
    // throws.
    require((quehacerId == null) != (planId == null)) {
        "CrearTareaMiniDialog requiere exactamente uno de quehacerId o planId"
    }
    // Only the presence of planId matters; its value is read nowhere else in this function, so it
    // works purely as a mode switch.
    val isPlanMode = planId != null

    // Each field uses remember without keys, so it survives recomposition but is initialised only
    // on first composition; changing parameters later does not reset the form.
    var alias by remember { mutableStateOf("") }
    var status by remember { mutableStateOf("sin_iniciar") }
    var fechaLimite by remember { mutableStateOf("") }
    // Id and display name are kept apart: the id goes into the request, the name only into the
    // assign row, and the code always sets or clears both together.
    var asignadoAId by remember { mutableStateOf<String?>(null) }
    var asignadoANombre by remember { mutableStateOf<String?>(null) }
    var showStatusMenu by remember { mutableStateOf(false) }
    var showGafetePicker by remember { mutableStateOf(false) }
    var showQuehacerMenu by remember { mutableStateOf(false) }
    // Seeded once from preselectedQuehacerId. A blank value means no quehacer is chosen, and both
    // the label and the confirm check test for that. A later change to preselectedQuehacerId, for
    // instance after the caller creates a new quehacer, does not reach this remembered value.
    var selectedQuehacer by remember { mutableStateOf(preselectedQuehacerId ?: "") }
    // True from the moment validation passes until the request succeeds or fails; it disables both
    // buttons and blocks outside-tap dismissal.
    var isSaving by remember { mutableStateOf(false) }

    val context = LocalContext.current
    // This scope is cancelled when the dialog leaves composition, and that also cancels a pending
    // create call.
    val scope = rememberCoroutineScope()

    // Uses the matching option's alias, or the first eight characters of the id when the id is not
    // in quehaceres. For example, an unmatched id "abcdef123456" shows "abcdef12".
    val selectedQuehacerLabel = if (selectedQuehacer != "") {
        val phrase = quehaceres.firstOrNull { it.id == selectedQuehacer }?.alias
            ?: selectedQuehacer.take(8)
        phrase
    } else "— Elige un quehacer —"

    // Back press and outside taps are ignored while isSaving, matching the disabled Cancel button,
    // so the caller is never asked to close mid-request.
    AlertDialog(
        onDismissRequest = { if (!isSaving) onDismiss() },
        confirmButton = {
            TextButton(
                onClick = {
                    if (alias.isBlank()) {
                        // Validation runs before isSaving is set, so a rejected tap leaves the
                        // dialog editable; a title of only whitespace counts as missing.
                        Toast.makeText(context, "El titulo de la tarea es obligatorio.", Toast.LENGTH_SHORT).show()
                        return@TextButton
                    }
                    if (isPlanMode && selectedQuehacer.isBlank()) {
                        // Only plan mode needs this check, because in direct mode the require
                        // above already guarantees a quehacerId.
                        Toast.makeText(context, "Elige un quehacer o crea uno nuevo.", Toast.LENGTH_SHORT).show()
                        return@TextButton
                    }
                    isSaving = true
                    scope.launch {
                        // Any exception from the call, including the !! on body(), lands in the
                        // catch, which re-enables the form and shows a toast.
                        try {
                            // Both branches build the same request except for the quehacer field:
                            // desc is always empty, and an untouched date field is sent as null
                            // instead of an empty string.
                            if (isPlanMode) {
                                // Crear tarea contra el quehacer elegido del plan,
                                // con descripcion vacia.
                                val req = CreateTareaRequest(
                                    desc = "",
                                    status = status.ifEmpty { "sin_iniciar" },
                                    alias = alias,
                                    asignadoA = asignadoAId,
                                    fechaLimite = fechaLimite.ifBlank { null },
                                    quehacer = selectedQuehacer
                                )
                                // A null body makes !! throw, sending control to the catch below;
                                // on success onCreated receives the id returned by the server.
                                val tarea = ApiClient.api.createTarea(req).body()!!
                                isSaving = false
                                onCreated(tarea.id)
                            } else {
                                // Direct mode: quehacerId!! cannot throw here because the require
                                // ensures it is non-null whenever planId is null.
                                val req = CreateTareaRequest(
                                    desc = "",
                                    status = status.ifEmpty { "sin_iniciar" },
                                    alias = alias,
                                    asignadoA = asignadoAId,
                                    fechaLimite = fechaLimite.ifBlank { null },
                                    quehacer = quehacerId!!
                                )
                                val tarea = ApiClient.api.createTarea(req).body()!!
                                isSaving = false
                                onCreated(tarea.id)
                            }
                        } catch (e: Exception) {
                            // isSaving is reset before the toast so the user can retry straight
                            // away; all typed values stay in state.
                            isSaving = false
                            Toast.makeText(context, "No se pudo crear la tarea.", Toast.LENGTH_SHORT).show()
                        }
                    }
                },
                enabled = !isSaving
            ) { Text(if (isSaving) "Creando..." else "Crear", fontWeight = FontWeight.Bold, color = Abior.accentPrimary) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isSaving) {
                Text("Cancelar", color = Abior.textMuted)
            }
        },
        title = { Text("Nueva tarea", fontWeight = FontWeight.Bold, color = Abior.textPrimary) },
        containerColor = Abior.bgElevated,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The quehacer selector exists only in plan mode; in direct mode the target is
                // fixed and not shown.
                if (isPlanMode) {
                    Text("Quehacer del plan *", color = Abior.textMuted, fontSize = 12.sp)
                    Box {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(Abior.bgPrimary)
                                .clickable { showQuehacerMenu = true }
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Uses the placeholder colour while nothing is selected, keyed on the
                            // same blank check as the confirm validation.
                            Text(
                                selectedQuehacerLabel,
                                modifier = Modifier.weight(1f),
                                color = if (selectedQuehacer.isBlank()) Abior.textPlaceholder else Abior.textPrimary,
                                fontSize = 14.sp
                            )
                            Icon(Icons.Outlined.KeyboardArrowDown, null, tint = Abior.textMuted)
                        }
                        DropdownMenu(
                            expanded = showQuehacerMenu,
                            onDismissRequest = { showQuehacerMenu = false },
                            containerColor = Abior.bgElevated
                        ) {
                            // Each item shows the alias, or the first eight characters of the id
                            // when the alias is blank, which mirrors the fallback used for the
                            // label.
                            quehaceres.forEach { q ->
                                DropdownMenuItem(
                                    text = {
                                        Text(
                                            q.alias.ifBlank { q.id.take(8) },
                                            color = Abior.textPrimary,
                                            fontSize = 14.sp
                                        )
                                    },
                                    onClick = {
                                        selectedQuehacer = q.id
                                        showQuehacerMenu = false
                                    }
                                )
                            }
                            // Opcion para crear un quehacer nuevo desde adentro del dialog.
                            DropdownMenuItem(
                                text = {
                                    Text("+ Planificar un quehacer nuevo",
                                         color = Abior.accentPrimary,
                                         fontWeight = FontWeight.Bold,
                                         fontSize = 14.sp)
                                },
                                onClick = {
                                    showQuehacerMenu = false
                                    onCreateNewQuehacerRequested()
                                }
                            )
                        }
                    }
                }

                Text("Titulo de la tarea *", color = Abior.textMuted, fontSize = 12.sp)
                OutlinedTextField(
                    value = alias, onValueChange = { alias = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Ej. Revisar materiales", color = Abior.textPlaceholder) },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = pickerFieldColors()
                )

                Text("Estado", color = Abior.textMuted, fontSize = 12.sp)
                Box {
                    // The colour for the current status tints the row background at 0.15 alpha and
                    // colours its text and arrow, so the field previews the chosen status.
                    val currentStatusColor = statusColor(status)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(currentStatusColor.copy(alpha = 0.15f))
                            .clickable { showStatusMenu = true }
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(statusLabel(status), modifier = Modifier.weight(1f),
                             color = currentStatusColor, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Icon(Icons.Outlined.KeyboardArrowDown, null, tint = currentStatusColor)
                    }
                    DropdownMenu(
                        expanded = showStatusMenu,
                        onDismissRequest = { showStatusMenu = false },
                        containerColor = Abior.bgElevated
                    ) {
                        // Picking an entry replaces status directly; the list order sets the menu
                        // order, beginning with the default value.
                        TAREA_STATUS_CHOICES.forEach { s ->
                            DropdownMenuItem(
                                text = { Text(statusLabel(s), color = statusColor(s), fontSize = 14.sp) },
                                onClick = { status = s; showStatusMenu = false }
                            )
                        }
                    }
                }

                // The picker's string is stored as it comes and sent unchanged, except that a
                // blank value becomes null in the request.
                DateTimePickerField(
                    label = "Fecha limite (opcional)",
                    value = fechaLimite,
                    onChange = { fechaLimite = it }
                )

                Text("Asignar a (opcional)", color = Abior.textMuted, fontSize = 12.sp)
                // A tap anywhere on the row opens the gafete picker; the close icon inside has its
                // own click handler, which clears the assignment.
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable { showGafetePicker = true },
                    shape = RoundedCornerShape(12.dp), color = Abior.bgPrimary
                ) {
                    Row(
                        modifier = Modifier.padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            asignadoANombre ?: "Sin asignar", modifier = Modifier.weight(1f),
                            color = if (asignadoANombre != null) Abior.textPrimary else Abior.textPlaceholder, fontSize = 14.sp
                        )
                        // The trailing icon acts as a clear control only while someone is
                        // assigned; otherwise it is a plain arrow.
                        if (asignadoAId != null) {
                            Icon(Icons.Outlined.Close, contentDescription = "Quitar",
                                modifier = Modifier.size(18.dp).clickable { asignadoAId = null; asignadoANombre = null },
                                tint = Abior.textMuted)
                        } else {
                            Icon(Icons.Outlined.KeyboardArrowDown, null, tint = Abior.textMuted)
                        }
                    }
                }
            }
        }
    )

    // Shown as its own dialog outside the AlertDialog. Its onSelect stores the id, uses userNombre
    // for the display name when present and user otherwise, and then closes the picker.
    if (showGafetePicker) {
        // emprendimientoId is only passed through here and may be null; this function does not
        // check it.
        GafetePickerDialog(
            emprendimientoId = emprendimientoId,
            onSelect = { g -> asignadoAId = g.id; asignadoANombre = g.userNombre ?: g.user; showGafetePicker = false },
            onDismiss = { showGafetePicker = false }
        )
    }
}
