/*
 * Shows a plan's acceptance criteria inside a collapsible section, with a done/total badge, and
 * lets the user toggle each one. A LaunchedEffect fetches the list off the main thread and stores
 * it in remembered state. The badge, accent colour and rows are all derived from that state on
 * every recomposition. Tapping a row calls the mark or unmark endpoint, then replaces that single
 * item locally without reloading. The local change happens only if the call does not throw.
 * Exceptions in either path are swallowed, so the previous list stays on screen.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FactCheck
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CriterioAceptacionDto
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun CriteriosAceptacionSection(
    planId: String,
    onCreate: () -> Unit,
    refreshTrigger: Int = 0,
    modifier: Modifier = Modifier,
) {
    // Starts empty, so the "no criteria" message shows until the first successful load replaces
    // it.
    var criterios by remember { mutableStateOf<List<CriterioAceptacionDto>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()

    // Changing planId or bumping refreshTrigger (for example from 0 to 1) cancels any running
    // fetch and starts a new one for the current plan.
    LaunchedEffect(planId, refreshTrigger) {
        loading = true
        try {
            val resp = withContext(Dispatchers.IO) {
                ApiClient.api.getCriteriosAceptacion("plan", planId)
            }
            if (resp.isSuccessful) {
                // A non-successful response leaves the current list untouched. The elvis covers
                // the whole chain, so a null body or null results both give an empty list.
                criterios = resp.body()?.results ?: emptyList()
            }
        } catch (_: Exception) {}
        // Runs after both success and a caught exception, because the catch block swallows the
        // error instead of rethrowing.
        loading = false
    }

    val cumplidos = criterios.count { it.cumplido }
    val total = criterios.size
    // Requires at least one criterion. With none, the badge reads 0/0 and the accent stays
    // primary. With 3 of 3 met, the accent turns green.
    val allDone = total > 0 && cumplidos == total

    CollapsibleSection(
        icon = Icons.Outlined.FactCheck,
        title = "Criterios",
        accent = if (allDone) Color(0xFF4CAF50) else Abior.accentPrimary,
        defaultExpanded = true,
        badge = "$cumplidos/$total",
        onAdd = onCreate,
        modifier = modifier.padding(horizontal = 20.dp, vertical = 4.dp),
    ) {
        Column(modifier = Modifier.padding(horizontal = 4.dp)) {
            if (criterios.isEmpty()) {
                Text(
                    "Sin criterios de aceptacion definidos",
                    modifier = Modifier.padding(14.dp),
                    color = Abior.textMuted,
                    fontSize = 13.sp,
                )
            } else {
                // The index is captured so that a toggle can overwrite the element at the same
                // position in the list.
                criterios.forEachIndexed { idx, dto ->
                    Surface(
                        onClick = {
                            scope.launch {
                                try {
                                    val api = ApiClient.api
                                    // The direction comes from the dto captured when this row was
                                    // composed, not from a fresh read of the list.
                                    if (dto.cumplido) {
                                        withContext(Dispatchers.IO) { api.desmarcarCriterio(dto.id) }
                                        // A new list is built and assigned, not mutated in place,
                                        // so the state write is observed and the row recomposes
                                        // with the flipped flag.
                                        criterios = criterios.toMutableList().also {
                                            it[idx] = dto.copy(cumplido = false)
                                        }
                                    } else {
                                        withContext(Dispatchers.IO) { api.cumplirCriterio(dto.id) }
                                        criterios = criterios.toMutableList().also {
                                            it[idx] = dto.copy(cumplido = true)
                                        }
                                    }
                                } catch (_: Exception) {}
                            }
                        },
                        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                        shape = RoundedCornerShape(12.dp),
                        color = Abior.bgElevated,
                    ) {
                        Row(modifier = Modifier
                            .padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // onCheckedChange is null, so the checkbox only displays the state.
                            // Taps are handled by the enclosing Surface's onClick.
                            Checkbox(
                                checked = dto.cumplido,
                                onCheckedChange = null,
                                colors = CheckboxDefaults.colors(
                                    checkedColor = Color(0xFF4CAF50),
                                    uncheckedColor = Abior.textMuted,
                                ),
                            )
                            Spacer(Modifier.width(8.dp))
                            // The weight makes the text column take the row's remaining width
                            // after the checkbox and spacer.
                            Column(Modifier.weight(1f)) {
                                Text(
                                    dto.alias,
                                    color = if (dto.cumplido) Abior.textMuted else Abior.textPrimary,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                                // The "Obligatorio" label is purely visual. Mandatory criteria
                                // count the same as others in the done/total badge.
                                if (dto.obligatorio) {
                                    Text(
                                        "Obligatorio",
                                        color = Color(0xFFFF9800),
                                        fontSize = 11.sp,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
