/*
 * Renders an inline table row where the user types an alias for a new task and confirms it with a
 * check icon. The typed text and a saving flag live in composable state keyed by the assignee.
 * Clicking the check launches a coroutine that builds a CreateTareaRequest and sends it through
 * ApiClient on the IO dispatcher. On success it clears the field and calls onCreated; otherwise it
 * shows the error in a Toast. Widths come from the shared table column constants so the row lines
 * up with the rows around it.
 */
package art.abior.android.ui.tasks.preparacion

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CreateTareaRequest
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun NuevaTareaRow(
    asignadoA: String,
    emprendimientoSugerido: String?,
    onCreated: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keying remember on asignadoA discards the typed alias and the saving flag whenever the row
    // is shown for a different assignee.
    var alias by remember(asignadoA) { mutableStateOf("") }
    var isSaving by remember(asignadoA) { mutableStateOf(false) }
    // A whitespace-only alias such as "   " counts as not dirty, so the check stays inactive until
    // real text is typed.
    val dirty = alias.isNotBlank()

    Row(
        modifier = Modifier.width(TABLE_WIDTH).height(ROW_HEIGHT),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Alias (editable, sin borde)
        Row(
            modifier = Modifier.width(COL_ALIAS).fillMaxHeight().padding(start = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.Add, contentDescription = null,
                modifier = Modifier.size(14.dp), tint = Abior.textMuted)
            Spacer(Modifier.width(2.dp))
            BasicTextField(
                value = alias, onValueChange = { alias = it },
                modifier = Modifier.weight(1f).padding(horizontal = 2.dp),
                textStyle = TextStyle(color = Abior.textPrimary, fontSize = 13.sp),
                singleLine = true,
                cursorBrush = SolidColor(Abior.accentPrimary),
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.CenterStart) {
                        // The placeholder tests isEmpty rather than isBlank, so typing a single
                        // space hides it even though the row is still not dirty.
                        if (alias.isEmpty()) Text("nueva tarea", color = Abior.textMuted, fontSize = 12.sp)
                        innerTextField()
                    }
                },
            )
        }

        // Vacíos para los otros cols (no aplican al create)
        Box(modifier = Modifier.width(COL_NUM + COL_NUM + COL_DATETIME + COL_DATETIME + COL_DATE))

        // Check
        Box(
            modifier = Modifier.width(COL_CHECK).fillMaxHeight(),
            contentAlignment = Alignment.Center,
        ) {
            CheckIcon(
                dirty = dirty,
                isSaving = isSaving,
                onClick = {
                    if (dirty && !isSaving) {
                        scope.launch {
                            isSaving = true
                            try {
                                val body = CreateTareaRequest(
                                    alias = alias.trim(),
                                    asignadoA = asignadoA,
                                    emprendimiento = emprendimientoSugerido,
                                )
                                // The network call runs on the IO dispatcher. The Toast and state
                                // updates afterwards run back in the composition scope.
                                val resp = withContext(Dispatchers.IO) {
                                    ApiClient.api.createTarea(body)
                                }
                                if (resp.isSuccessful) {
                                    // The alias is cleared only on success, so after a failed
                                    // request the text stays in place for another try.
                                    alias = ""
                                    onCreated()
                                } else {
                                    // The server's error body is cut to 200 characters. With no
                                    // body, the text falls back to the status code, for example
                                    // "Error 500".
                                    val msg = resp.errorBody()?.string()?.take(200) ?: "Error ${resp.code()}"
                                    Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Exception) {
                                Toast.makeText(ctx, e.message ?: "Error", Toast.LENGTH_LONG).show()
                            }
                            // The catch block handles any Exception, so this line runs after both
                            // outcomes and re-enables the check.
                            isSaving = false
                        }
                    }
                },
            )
        }
    }
}
