/*
 * Shows a modal dialog where the user searches plans from the remote API and taps one to pick it.
 * Each edit to the search text updates `searchQuery`, which restarts a keyed effect; after a pause
 * the effect fetches matching plans on the IO dispatcher and writes them into remembered state.
 * The dialog body reads that state and shows a spinner, an empty message or a scrollable list of
 * plans. Tapping a row passes its `PlanDto` to `onSelect` without calling `onDismiss`, while the
 * cancel button and an outside dismissal both call `onDismiss`. `pickerFieldColors` gives the
 * search field its themed colors.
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
import androidx.compose.material.icons.outlined.CheckCircleOutline
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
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
import art.abior.android.data.model.PlanDto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun PlanPickerDialog(
    onSelect: (PlanDto) -> Unit,
    onDismiss: () -> Unit
) {
    var searchQuery by remember { mutableStateOf("") }
    var planes by remember { mutableStateOf<List<PlanDto>>(emptyList()) }
    // Starts as true so the first frame shows the spinner instead of "Sin resultados" while the
    // initial fetch is still pending.
    var isLoading by remember { mutableStateOf(true) }

    // Keyed on `searchQuery`, so every new value cancels the running block, even in the middle of
    // the delay or the request. For example, typing "a" then "ab" within 300 ms cancels the "a"
    // run during its delay, and only "ab" reaches the API. The block also runs once when the
    // dialog opens, using the empty query.
    LaunchedEffect(searchQuery) {
        // Debounce typing before querying
        delay(300)
        // Set again because `isLoading` is already false after the first load, so each later
        // search shows the spinner while its request runs, though not during the 300 ms wait.
        isLoading = true
        try {
            val resp = withContext(Dispatchers.IO) {
                // A blank query such as "  " is sent as null, so it fetches unfiltered plans. Only
                // page 1 is requested, so the list shows just the first page of results.
                ApiClient.api.getPlanes(page = 1, search = searchQuery.ifBlank { null })
            }
            // A non-success response keeps the previous list, and a successful response with a
            // null body clears it.
            if (resp.isSuccessful) planes = resp.body()?.results ?: emptyList()
        } catch (_: Exception) {}
        // Reached after both success and a caught failure, so the spinner always clears once the
        // request ends.
        isLoading = false
    }

    val bgElevated = Abior.bgElevated
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancelar")
            }
        },
        title = {
            Text(
                "Seleccionar plan",
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column {
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = { searchQuery = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Buscar plan...") },
                    leadingIcon = {
                        Icon(Icons.Outlined.Search, null, modifier = Modifier.size(16.dp))
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = pickerFieldColors()
                )

                Spacer(Modifier.height(12.dp))

                // Loading takes precedence, so the old list is hidden while a new search is in
                // flight.
                if (isLoading) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(100.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = Abior.accentPrimary
                        )
                    }
                } else if (planes.isEmpty()) {
                    Text(
                        "Sin resultados",
                        modifier = Modifier.padding(vertical = 16.dp),
                        color = Abior.textMuted,
                        fontSize = 14.sp
                    )
                } else {
                    // The height cap with its own scroll keeps long result lists inside the
                    // dialog, so the cancel button is not pushed off screen.
                    Column(
                        modifier = Modifier
                            .heightIn(max = 300.dp)
                            .verticalScroll(rememberScrollState())
                    ) {
                        planes.forEach { plan ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { onSelect(plan) }
                                    .padding(horizontal = 4.dp, vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    Icons.Outlined.CheckCircleOutline,
                                    null,
                                    modifier = Modifier.size(18.dp),
                                    tint = Abior.accentPrimary
                                )
                                Spacer(Modifier.width(10.dp))
                                // The weight lets the text column fill the width left over after
                                // the icon and spacer.
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                        plan.alias,
                                        color = Abior.textPrimary,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                    // The description line appears only when `descBreve` is
                                    // present and not blank, and it is clipped to one line so rows
                                    // stay a uniform height.
                                    plan.descBreve?.let { desc ->
                                        if (desc.isNotBlank()) {
                                            Text(
                                                desc,
                                                color = Abior.textMuted,
                                                fontSize = 12.sp,
                                                maxLines = 1
                                            )
                                        }
                                    }
                                }
                            }
                            HorizontalDivider(
                                color = Abior.borderDefault
                            )
                        }
                    }
                }
            }
        },
        containerColor = bgElevated
    )
}

/**
 * Reads theme colors, so it must be called from within composition; it sets only text, cursor and
 * border colors and leaves the others at their defaults.
 */
@Composable
fun pickerFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Abior.textPrimary,
    unfocusedTextColor = Abior.textPrimary,
    cursorColor = Abior.accentPrimary,
    focusedBorderColor = Abior.accentPrimary,
    unfocusedBorderColor = Abior.borderInput
)
