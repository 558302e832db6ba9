/*
 * Renders a card that shows whether an entity is a draft or published, lets the user publish a new
 * version after confirming in a dialog, and loads the version history only when the user opens it.
 * All behaviour is driven by state remembered inside the composable. Opening the history while
 * versionesLoaded is false makes the LaunchedEffect fetch the list. A successful publish clears
 * versionesLoaded and bumps reloadTick so the same effect fetches again. The publishing flag
 * disables the publish button and both dialog buttons, and blocks dismissal, while the POST runs.
 * Network calls run on Dispatchers.IO, and state writes and Toasts happen after withContext
 * returns to the calling coroutine's context.
 */
package art.abior.android.ui.shared

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.History
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Sección de versionado colapsable para Flujos y Plantillas.
 *
 * Maneja internamente:
 *  - Botón "Publicar" / "Publicar cambios" (según status_edicion y la versión actual).
 *  - Confirmación con dialog antes del POST.
 *  - Historial de versiones (lazy-load al expandir).
 *
 * Recibe callbacks suspend para el POST; el componente no refresca la entidad
 * tras un publish.
 *
 * @param statusEdicion 'draft' | 'publicada' | null
 * @param versionActualLabel "1.0.0" | null
 * @param publicar suspend (notas) -> Response con el resultado de la publicación.
 * @param listVersiones suspend () -> Response con page paginada de versiones
 *   `{ version_label | mayor, menor, parche, notas_publicacion, created_at }`.
 */
@Composable
fun VersioningSection(
    statusEdicion: String?,
    versionActualLabel: String?,
    publicar: suspend (notas: String?) -> Response<Map<String, Any?>>,
    listVersiones: suspend () -> Response<PaginatedResponse<Map<String, Any?>>>,
    modifier: Modifier = Modifier,
) {
    // Captured during composition because LocalContext can only be read there; the publish
    // coroutine later uses it to show Toasts.
    val context = LocalContext.current
    // The scope is bound to this composable's place in the composition, so a publish coroutine
    // launched from it is cancelled if the section leaves the screen.
    val scope = rememberCoroutineScope()

    var showPublishDialog by remember { mutableStateOf(false) }
    var showHistory by remember { mutableStateOf(false) }
    // Holds the raw maps from the page's results as received; each successful load replaces the
    // whole list.
    var versiones by remember { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }
    // Drives two things: the spinner while the history is open, and the guard that lets the effect
    // fetch. A failed load leaves it false, so the spinner stays until the effect reruns, for
    // example after collapsing and reopening the history.
    var versionesLoaded by remember { mutableStateOf(false) }
    var publishing by remember { mutableStateOf(false) }
    var notasInput by remember { mutableStateOf("") }
    // Only used as an effect key; incrementing it restarts the effect even when showHistory has
    // not changed.
    var reloadTick by remember { mutableStateOf(0) }

    // A null status counts as draft. isDraft and isPublished are not complements: any other status
    // string is neither, so it gets the orange badge but no draft-only texts.
    val isDraft = statusEdicion == null || statusEdicion == "draft"
    val isPublished = statusEdicion == "publicada"

    // The effect restarts whenever either key changes, and any fetch still running is cancelled.
    // Running with showHistory false does nothing, so collapsing the history never triggers a
    // load.
    LaunchedEffect(showHistory, reloadTick) {
        if (showHistory && !versionesLoaded) {
            try {
                val resp = withContext(Dispatchers.IO) { listVersiones() }
                // A non-2xx response is handled like an exception: versionesLoaded stays false and
                // no error is shown.
                if (resp.isSuccessful) {
                    // A null body or null results becomes an empty list and still counts as
                    // loaded, which shows the "no versions" message instead of the spinner.
                    versiones = resp.body()?.results ?: emptyList()
                    versionesLoaded = true
                }
            } catch (_: Exception) {
                // error silencioso — el historial queda sin cargar
            }
        }
    }

    Column(
        modifier = modifier,
    ) {
        SectionHeader(Icons.Outlined.History, "Versionado")

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = Abior.bgElevated,
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
            ) {
                // Label + botón publicar
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The badge is green only for "publicada"; draft, null and unknown statuses
                    // all use orange.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(
                                if (isPublished) Color(0xFF4CAF50).copy(alpha = 0.18f)
                                else Color(0xFFFF9800).copy(alpha = 0.18f)
                            )
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                    ) {
                        Text(
                            text = when {
                                // Example: "publicada" with "1.2.0" gives "v1.2.0 (publicada)",
                                // and "draft" with "1.2.0" gives "v1.2.0 (draft)". "publicada"
                                // with a null label falls through to the last branch.
                                isPublished && versionActualLabel != null ->
                                    "v$versionActualLabel (publicada)"
                                versionActualLabel != null ->
                                    "v$versionActualLabel (draft)"
                                else -> "Draft sin publicar"
                            },
                            color = if (isPublished) Color(0xFF4CAF50) else Color(0xFFFF9800),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    // The weighted spacer takes all free width, which pushes the publish button to
                    // the end of the row.
                    Spacer(Modifier.weight(1f))
                    // The button only opens the confirmation dialog; the request itself is sent
                    // from the dialog's confirm button.
                    TextButton(
                        onClick = { showPublishDialog = true },
                        enabled = !publishing,
                    ) {
                        Icon(
                            Icons.Outlined.CloudUpload,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Abior.accentPrimary,
                        )
                        Spacer(Modifier.width(4.dp))
                        // "Publicar cambios" appears only when a version already exists and the
                        // status is draft or null; this uses the same condition as the warning
                        // below.
                        Text(
                            if (isDraft && versionActualLabel != null) "Publicar cambios" else "Publicar",
                            color = Abior.accentPrimary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }

                if (isDraft && versionActualLabel != null) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = "Hay cambios sin publicar. La proxima ejecucion seguira usando v$versionActualLabel hasta que publiques.",
                        color = Abior.textMuted,
                        fontSize = 12.sp,
                    )
                }

                Spacer(Modifier.height(10.dp))

                // Historial colapsable
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { showHistory = !showHistory }
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        if (showHistory) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Abior.textMuted,
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        "Historial de versiones",
                        color = Abior.textSecondary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }

                // The history has three states: loading (spinner), loaded but empty (message), and
                // loaded with one row per version in the order the server returned them.
                if (showHistory) {
                    if (!versionesLoaded) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top,
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                color = Abior.accentPrimary,
                                strokeWidth = 2.dp,
                            )
                        }
                    } else if (versiones.isEmpty()) {
                        Text(
                            "No hay versiones publicadas aun.",
                            color = Abior.textMuted,
                            fontSize = 12.sp,
                            modifier = Modifier.padding(vertical = 6.dp),
                        )
                    } else {
                        Spacer(Modifier.height(4.dp))
                        for (v in versiones) {
                            // When version_label is missing or is not a string, the label is built
                            // from the parts. For example, mayor 1, menor 2, parche 0 gives
                            // "1.2.0". Each part is printed with its own toString, so a missing
                            // key shows as "null".
                            val label = (v["version_label"] as? String)
                                ?: "${v["mayor"]}.${v["menor"]}.${v["parche"]}"
                            val notas = (v["notas_publicacion"] as? String).orEmpty()
                            // Keeps the first ten characters; for an ISO 8601 timestamp that is
                            // the date part. A missing or non-string value becomes empty, and the
                            // line is then skipped below.
                            val created = (v["created_at"] as? String)?.take(10).orEmpty()
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // The minimum width keeps the notes column lined up across rows
                                // even when labels differ in length.
                                Text(
                                    text = "v$label",
                                    color = Abior.accentPrimary,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    modifier = Modifier.widthIn(min = 70.dp),
                                )
                                // The weight gives the notes the remaining width so long notes
                                // wrap instead of pushing the label off screen.
                                Column(modifier = Modifier.weight(1f)) {
                                    if (notas.isNotBlank()) {
                                        Text(notas, color = Abior.textSecondary, fontSize = 12.sp)
                                    }
                                    if (created.isNotBlank()) {
                                        Text(created, color = Abior.textMuted, fontSize = 11.sp)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // AlertDialog opens in its own window, so placing it after the Column does not affect the
    // card's layout.
    if (showPublishDialog) {
        // Back presses and outside taps are ignored while publishing, so the dialog cannot close
        // while the request is still running.
        AlertDialog(
            onDismissRequest = {
                if (!publishing) showPublishDialog = false
            },
            title = { Text("Publicar nueva version") },
            text = {
                Column {
                    Text(
                        "Congela el estado actual como una nueva version. Las ejecuciones futuras usaran esta version hasta que publiques otra.",
                        color = Abior.textSecondary,
                        fontSize = 13.sp,
                    )
                    Spacer(Modifier.height(12.dp))
                    OutlinedTextField(
                        value = notasInput,
                        onValueChange = { notasInput = it },
                        label = { Text("Notas de publicacion (opcional)") },
                        modifier = Modifier.fillMaxWidth(),
                        maxLines = 4,
                        minLines = 2,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        publishing = true
                        scope.launch {
                            // Blank or whitespace-only notes are sent as null rather than as an
                            // empty string.
                            val notas = notasInput.takeIf { it.isNotBlank() }
                            try {
                                val resp = withContext(Dispatchers.IO) { publicar(notas) }
                                if (resp.isSuccessful) {
                                    val body = resp.body()
                                    // The version reported in the Toast is read only if the body's
                                    // "version" entry is a string; otherwise the Toast just says
                                    // "Publicado".
                                    val version = body?.get("version") as? String
                                    // The dialog closes and the notes are cleared only on success.
                                    // On an error the dialog stays open with the typed notes, so
                                    // the user can retry.
                                    showPublishDialog = false
                                    notasInput = ""
                                    Toast.makeText(
                                        context,
                                        if (version != null) "Publicado como v$version" else "Publicado",
                                        Toast.LENGTH_SHORT,
                                    ).show()
                                    // Clearing the flag and bumping the tick makes the effect
                                    // refetch at once if the history is open, or on the next open
                                    // if it is closed. The spinner shows in the meantime.
                                    versionesLoaded = false
                                    reloadTick++
                                } else {
                                    // The HTTP status code is shown, and the dialog stays open.
                                    Toast.makeText(
                                        context,
                                        "Error ${resp.code()} al publicar",
                                        Toast.LENGTH_LONG,
                                    ).show()
                                }
                            } catch (e: Exception) {
                                // Covers exceptions thrown by the call itself; an exception
                                // without a message falls back to a generic text.
                                Toast.makeText(
                                    context,
                                    e.message ?: "Error al publicar",
                                    Toast.LENGTH_LONG,
                                ).show()
                            } finally {
                                // The finally block resets the flag on every path, including
                                // errors and cancellation, so the buttons are enabled again.
                                publishing = false
                            }
                        }
                    },
                    enabled = !publishing,
                ) {
                    // The label switches to "Publicando..." while the request is running.
                    Text(if (publishing) "Publicando..." else "Publicar", color = Abior.accentPrimary)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showPublishDialog = false
                        notasInput = ""
                    },
                    enabled = !publishing,
                ) {
                    // Cancelling also clears the notes, so the next time the dialog opens it
                    // starts empty.
                    Text("Cancelar")
                }
            },
            containerColor = Abior.bgElevated,
        )
    }
}
