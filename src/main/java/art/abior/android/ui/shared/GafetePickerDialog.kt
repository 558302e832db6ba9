/*
 * Shows a dialog for picking one member badge (GafeteDto) of a given emprendimiento, fetched from
 * ApiClient. A keyed effect loads the list into remembered state, a remembered filter narrows it
 * by the search text, and the dialog body picks between a prompt, a spinner, an empty message and
 * a tappable list. Tapping a row only calls onSelect. Closing is left to the caller through
 * onDismiss or the close button.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.GafeteDto
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Modal que lista los gafetes (miembros) de un emprendimiento y permite seleccionar uno.
 */
@Composable
fun GafetePickerDialog(
    emprendimientoId: String?,
    onSelect: (GafeteDto) -> Unit,
    onDismiss: () -> Unit,
) {
    var searchQuery by remember { mutableStateOf("") }
    var gafetes by remember { mutableStateOf<List<GafeteDto>>(emptyList()) }
    // Starts as true so the spinner, not "Sin resultados", shows before the first fetch finishes.
    var isLoading by remember { mutableStateOf(true) }

    // Keyed on the id, so changing it cancels the running load and starts a new one. Recomposition
    // with the same id does not refetch.
    LaunchedEffect(emprendimientoId) {
        // With no usable id, no request is made and the list keeps its previous contents. The body
        // hides it behind the prompt in that case.
        if (emprendimientoId.isNullOrBlank()) { isLoading = false; return@LaunchedEffect }
        isLoading = true
        try {
            // The HTTP call runs on the IO dispatcher and resumes on the caller's context before
            // the Compose state is written.
            val resp = withContext(Dispatchers.IO) {
                ApiClient.api.getGafetes(emprendimientoId)
            }
            // Only a successful response replaces the list. A null body or null results becomes an
            // empty list. A non-successful response leaves the previous list in place.
            if (resp.isSuccessful) gafetes = resp.body()?.results ?: emptyList()
        } catch (_: Exception) {
        }
        // Runs after both success and a caught exception, so the spinner always gives way to
        // either the list or the empty message.
        isLoading = false
    }

    // Recomputed only when the list or the query changes, not on every recomposition.
    val filtered = remember(gafetes, searchQuery) {
        if (searchQuery.isBlank()) gafetes
        else gafetes.filter { dto ->
            val nombre = (dto.userNombre ?: "") + " " + dto.user
            // The name and the user field are joined, so one query can hit either. For example,
            // userNombre "Ana Ruiz" with user "aruiz" matches "RUIZ" or "aru".
            nombre.contains(searchQuery, ignoreCase = true)
        }
    }

    // The confirm slot holds only a close action. Selection happens by tapping a row.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cerrar") } },
        title = {
            Text(
                "Buscar miembro por nombre",
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
                color = Abior.textPrimary,
            )
        },
        text = {
            Column {
                // Without an emprendimiento there is nothing to search, so the field and the list
                // are replaced by guidance text.
                if (emprendimientoId.isNullOrBlank()) {
                    Text(
                        "Selecciona un emprendimiento primero para ver sus miembros.",
                        color = Abior.textMuted,
                        fontSize = 13.sp,
                    )
                } else {
                    OutlinedTextField(
                        value = searchQuery,
                        onValueChange = { searchQuery = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Buscar por nombre…") },
                        leadingIcon = { Icon(Icons.Outlined.Search, null) },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = pickerFieldColors(),
                    )
                    Spacer(Modifier.height(12.dp))

                    // Order matters. Loading is checked first, so an empty list during a fetch
                    // shows the spinner instead of "Sin resultados".
                    when {
                        isLoading -> {
                            Box(Modifier.fillMaxWidth().height(80.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(Modifier.size(22.dp), color = Abior.accentPrimary)
                            }
                        }
                        // Covers both an empty fetched list and a query that matches no member.
                        filtered.isEmpty() -> {
                            Text(
                                "Sin resultados",
                                modifier = Modifier.padding(vertical = 16.dp),
                                color = Abior.textMuted,
                                fontSize = 14.sp,
                            )
                        }
                        else -> {
                            // A plain scrolling Column capped at 300dp. Every filtered row is
                            // composed at once, with no lazy loading.
                            Column(
                                modifier = Modifier
                                    .heightIn(max = 300.dp)
                                    .verticalScroll(rememberScrollState()),
                            ) {
                                for (dto in filtered) {
                                    // clickable comes before padding, so the whole padded row area
                                    // responds to taps.
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clickable { onSelect(dto) }
                                            .padding(horizontal = 4.dp, vertical = 10.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Icon(
                                            Icons.Outlined.Person,
                                            contentDescription = null,
                                            modifier = Modifier.size(18.dp),
                                            tint = Abior.accentPrimary,
                                        )
                                        Spacer(Modifier.width(10.dp))
                                        Column(modifier = Modifier.weight(1f)) {
                                            // The display name falls back from userNombre to user
                                            // to id, so each row shows some label.
                                            val userNombre = dto.userNombre ?: dto.user ?: dto.id
                                            Text(
                                                userNombre,
                                                color = Abior.textPrimary,
                                                fontSize = 14.sp,
                                                fontWeight = FontWeight.Medium,
                                            )
                                            // The second line prefers rol and otherwise repeats
                                            // user. When both userNombre and rol are null, user
                                            // appears on both lines.
                                            val rol = dto.rol ?: dto.user
                                            // A null or blank value hides the second line entirely
                                            // instead of leaving an empty gap.
                                            if (!rol.isNullOrBlank()) {
                                                Text(
                                                    rol,
                                                    color = Abior.textMuted,
                                                    fontSize = 12.sp,
                                                    maxLines = 1,
                                                )
                                            }
                                        }
                                    }
                                    // Drawn after every row, including the last one.
                                    androidx.compose.material3.HorizontalDivider(color = Abior.borderDefault)
                                }
                            }
                        }
                    }
                }
            }
        },
        containerColor = Abior.bgElevated,
    )
}
