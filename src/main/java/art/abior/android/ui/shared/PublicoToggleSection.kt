/*
 * Renders a card with a switch that sets the `publico` flag of one object through a generic PATCH.
 * The switch flips local state first, then sends `{"publico": newValue}` to "$apiPath/$objectId/",
 * and keeps or reverts the flip depending on the response. When the object shows as public while
 * its parent is known to be private, a warning appears, with an optional button that PATCHes the
 * parent to public. The caller owns the real values: it passes `publico` and `parentPublico` in,
 * and learns of changes only through the two callbacks.
 */
package art.abior.android.ui.shared

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Toggle "Visible al público" para cualquier objeto con campo `publico`. Implementa
 * optimistic update + alerta de cascada cuando el padre es privado.
 *
 * @param apiPath path base de la entidad.
 * @param objectId id del objeto.
 * @param publico valor actual.
 * @param onPublicoChanged callback tras PATCH exitoso.
 * @param parentPublico valor del padre (opcional). Si null, no se muestra alerta de cascada.
 * @param parentLabel nombre legible del padre.
 * @param parentApiPath + parentObjectId permiten al user hacer el padre público desde aquí.
 */
@Composable
fun PublicoToggleSection(
    apiPath: String,
    objectId: String,
    publico: Boolean,
    onPublicoChanged: (Boolean) -> Unit,
    parentPublico: Boolean? = null,
    parentLabel: String? = null,
    parentApiPath: String? = null,
    parentObjectId: String? = null,
    onParentPublicoChanged: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Tied to this composable's lifetime, so requests launched from the switch or the parent
    // button are cancelled if the card leaves the composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Keyed on `publico`, so whenever the caller passes a different value the local copy is
    // rebuilt from it, discarding any optimistic state. Between such changes the switch and the
    // warning read only this copy.
    var localPublico by remember(publico) { mutableStateOf(publico) }
    // True while a PATCH of this object is in flight; it disables the switch so a second toggle
    // cannot start before the first settles.
    var saving by remember { mutableStateOf(false) }

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = Abior.bgElevated,
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Outlined.Public,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (localPublico) Abior.accentSuccess else Abior.textMuted,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "Visible al público",
                        color = Abior.textPrimary,
                        fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        "Aparece en docs.example/documentacion sin necesidad de login.",
                        color = Abior.textMuted, fontSize = 11.sp,
                    )
                }
                // Because of the optimistic write in the handler, the switch moves as soon as it
                // is tapped, before the server answers.
                Switch(
                    checked = localPublico,
                    enabled = !saving,
                    onCheckedChange = { newValue ->
                        // Optimistic update
                        localPublico = newValue
                        scope.launch {
                            saving = true
                            try {
                                // The network call runs on the IO dispatcher; the state writes and
                                // toasts after it run back on the scope's dispatcher, the main
                                // thread used by the composition.
                                val resp = withContext(Dispatchers.IO) {
                                    ApiClient.api.patchGenericObject(
                                        "$apiPath/$objectId/",
                                        mapOf("publico" to newValue),
                                    )
                                }
                                // Only a successful response reaches `onPublicoChanged`; failures
                                // stay local to this card and only show a toast.
                                if (resp.isSuccessful) {
                                    localPublico = newValue
                                    onPublicoChanged(newValue)
                                } else {
                                    // The switch only ever emits the opposite of its checked
                                    // state, so `!newValue` is the value before the tap. For
                                    // example, checked false, a tap gives true, and a 500 response
                                    // sets it back to false and shows "HTTP 500".
                                    localPublico = !newValue // revertir
                                    Toast.makeText(context, "HTTP ${resp.code()}", Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception) {
                                // Network or parsing exceptions revert the switch the same way,
                                // with the exception message in the toast.
                                localPublico = !newValue
                                Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                            } finally {
                                // Runs on success, failure and exception alike, so the switch is
                                // re-enabled once the request ends.
                                saving = false
                            }
                        }
                    },
                )
            }

            // --- Alerta de cascada: si me voy a hacer público pero el padre NO es público ---
            if (localPublico && parentPublico == false && parentLabel != null) {
                // `parentPublico == false` skips the warning when the parent state is null.
                // Because the check reads `localPublico`, the warning appears as soon as the
                // switch is flipped on, before the PATCH answers, and disappears again if the flip
                // is reverted.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    color = Abior.accentDanger.copy(alpha = 0.10f),
                ) {
                    Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                Icons.Outlined.Warning,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = Abior.accentDanger,
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(
                                "El $parentLabel no es público",
                                color = Abior.accentDanger,
                                fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                            )
                        }
                        Text(
                            "Este elemento no será visible en /documentacion hasta que el $parentLabel " +
                                "también sea público (cascada AND).",
                            color = Abior.textSecondary,
                            fontSize = 11.sp,
                        )
                        // The publish button needs both the parent path and id; with only
                        // `parentLabel` the warning is shown without an action.
                        if (parentApiPath != null && parentObjectId != null) {
                            TextButton(
                                onClick = {
                                    scope.launch {
                                        try {
                                            // Sends true only, so this button can publish the
                                            // parent but never make it private. It does not touch
                                            // `saving`, so the object's switch stays enabled
                                            // during this request.
                                            val resp = withContext(Dispatchers.IO) {
                                                ApiClient.api.patchGenericObject(
                                                    "$parentApiPath/$parentObjectId/",
                                                    mapOf("publico" to true),
                                                )
                                            }
                                            // The warning depends on `parentPublico` from the
                                            // caller, which this code never changes. After success
                                            // it therefore stays visible until the caller passes a
                                            // parent value other than false.
                                            if (resp.isSuccessful) {
                                                Toast.makeText(context, "$parentLabel publicado", Toast.LENGTH_SHORT).show()
                                                // Optional; when null, the parent is published but
                                                // nothing outside this card is told, and only the
                                                // toast reports it.
                                                onParentPublicoChanged?.invoke()
                                            } else {
                                                Toast.makeText(context, "HTTP ${resp.code()}", Toast.LENGTH_SHORT).show()
                                            }
                                        } catch (e: Exception) {
                                            Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                },
                                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
                            ) {
                                // Interpolates `parentLabel`, which the enclosing condition has
                                // already checked is non-null.
                                Text("Hacer público también el $parentLabel", fontSize = 11.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}
