/*
 * Shows a Compose dialog that collects a name prefix and which parts of a plan (fases, quehaceres,
 * pasos) to copy, then sends those choices to the API's replicarPlan call for the given plan id.
 * All form values live in remembered state. The confirm button launches a coroutine that runs the
 * request on the IO dispatcher and reports the result with a Toast. On success it calls onCreated
 * with the new id and then onDismiss. On failure the dialog stays open, so the user can retry.
 */
package art.abior.android.ui.shared

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// ═══════════════════════════════════════════════════════════
//  Plantilla Dialog — replicar plan como plantilla
// ═══════════════════════════════════════════════════════════

@Composable
fun PlantillaDialog(
    planId: String,
    planAlias: String,
    onDismiss: () -> Unit,
    onCreated: (newPlanId: String) -> Unit = {},
) {
    // All three inclusion flags start checked, so the default request copies fases, quehaceres and
    // pasos.
    var incluirFases by remember { mutableStateOf(true) }
    var incluirQuehaceres by remember { mutableStateOf(true) }
    var incluirPasos by remember { mutableStateOf(true) }
    // The prefix is sent exactly as typed under alias_prefijo, with no trimming or check for blank
    // text.
    var prefijo by remember { mutableStateOf("Copia de") }
    // Set to true on click before the coroutine starts and reset after the request ends. While
    // true, it disables the Replicar button and shows the spinner, which keeps a second request
    // from starting during a slow one.
    var isCreating by remember { mutableStateOf(false) }
    // This scope is tied to the dialog's place in the composition, so a request still running when
    // the dialog leaves the composition is cancelled with it.
    val scope = rememberCoroutineScope()
    // Captured during composition so the Toasts shown from inside the coroutine have a context to
    // use.
    val context = LocalContext.current

    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Abior.bgElevated,
        title = {
            Text("Crear plantilla", color = Abior.textPrimary, fontWeight = FontWeight.SemiBold)
        },
        text = {
            Column {
                // Shows the alias of the source plan, cut to two lines, so the user can see which
                // plan is being copied.
                Text(planAlias, color = Abior.textMuted, fontSize = 13.sp, maxLines = 2)
                Spacer(Modifier.height(16.dp))

                // Prefijo
                Text("Prefijo del nombre", color = Abior.textMuted, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))
                OutlinedTextField(
                    value = prefijo, onValueChange = { prefijo = it },
                    modifier = Modifier.fillMaxWidth(), singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Abior.textPrimary, unfocusedTextColor = Abior.textPrimary,
                        focusedBorderColor = Abior.accentPrimary, unfocusedBorderColor = Abior.bgSurface,
                    ),
                    shape = RoundedCornerShape(8.dp),
                )
                Spacer(Modifier.height(16.dp))

                // Qué incluir
                Text("Que incluir", color = Abior.textMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(8.dp))

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = incluirFases, onCheckedChange = { incluirFases = it },
                        colors = CheckboxDefaults.colors(checkedColor = Abior.accentPrimary))
                    Spacer(Modifier.width(4.dp))
                    Text("Fases", color = Abior.textPrimary, fontSize = 14.sp)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = incluirQuehaceres, onCheckedChange = { incluirQuehaceres = it },
                        colors = CheckboxDefaults.colors(checkedColor = Abior.accentPrimary))
                    Spacer(Modifier.width(4.dp))
                    Text("Quehaceres", color = Abior.textPrimary, fontSize = 14.sp)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Checking Pasos also checks Quehaceres, while unchecking Pasos leaves
                    // Quehaceres as it is. The link runs one way only: the Quehaceres box never
                    // changes Pasos.
                    Checkbox(checked = incluirPasos, onCheckedChange = { incluirPasos = it; if (it) incluirQuehaceres = true },
                        colors = CheckboxDefaults.colors(checkedColor = Abior.accentPrimary))
                    Spacer(Modifier.width(4.dp))
                    Text("Pasos", color = Abior.textPrimary, fontSize = 14.sp)
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    isCreating = true
                    scope.launch {
                        try {
                            // Each value is cast to Any so the map can hold both Boolean and
                            // String values. For example, with the defaults the map is
                            // incluir_fases=true, incluir_quehaceres=true, incluir_pasos=true,
                            // alias_prefijo="Copia de".
                            val body = mapOf(
                                "incluir_fases" to (incluirFases as Any),
                                "incluir_quehaceres" to (incluirQuehaceres as Any),
                                "incluir_pasos" to (incluirPasos as Any),
                                "alias_prefijo" to (prefijo as Any),
                            )
                            // The network call runs on the IO dispatcher. The coroutine then
                            // resumes on the launching scope's dispatcher, where the Toasts and
                            // state writes below run.
                            val resp = withContext(Dispatchers.IO) {
                                ApiClient.api.replicarPlan(planId, body)
                            }
                            if (resp.isSuccessful) {
                                // Reads the new plan id from the "id" key of the response map. If
                                // the body is null or that value is not a String, onCreated
                                // receives an empty string.
                                val newId = (resp.body()?.get("id") as? String) ?: ""
                                Toast.makeText(context, "Plan replicado", Toast.LENGTH_SHORT).show()
                                onCreated(newId)
                                onDismiss()
                            } else {
                                // Shows at most the first 100 characters of the server's error
                                // body, or "Error" if there is no body.
                                Toast.makeText(context, resp.errorBody()?.string()?.take(100) ?: "Error", Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Exception) {
                            // Catches any exception thrown while building or sending the request.
                            // Its message is shown in a Toast, and the dialog stays open.
                            Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                        // Placed after the try/catch, so the button is enabled again on the
                        // success, HTTP-error and exception paths.
                        isCreating = false
                    }
                },
                enabled = !isCreating,
                colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
            ) {
                // The small spinner is drawn before the label only while a request is running.
                if (isCreating) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                    Spacer(Modifier.width(6.dp))
                }
                Text("Replicar")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}
