/*
 * Shows a support screen that loads the user's tickets once from the API and lists them with a
 * colored status badge. It also offers a dialog that creates a new ticket with optional image
 * attachments. SoporteScreen owns the ticket list, the loading flag and whether the dialog is
 * shown. The dialog owns its own form state and hands the created ticket back through onCreated,
 * which puts it at the top of the list without fetching again. Creating a ticket takes two steps:
 * the ticket is posted first, then each selected image is read through the content resolver and
 * uploaded as a multipart part that carries the new ticket's id. Network and file work runs inside
 * withContext(Dispatchers.IO), and state writes and toasts happen after returning from it.
 */
package art.abior.android.ui.soporte

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.AddCircleOutline
import androidx.compose.material.icons.outlined.ConfirmationNumber
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.TicketDto
import art.abior.android.data.remote.RetrofitClient
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Screen entry point; navigation is left to the caller through the three callbacks. All state
 * below is held with remember, so it survives recomposition but not a configuration change, which
 * starts a fresh load.
 */
@Composable
fun SoporteScreen(
    modifier: Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onBack: () -> Unit = {},
    onManualClick: (String) -> Unit = {},
) {
    val context = LocalContext.current
    val scope   = rememberCoroutineScope()

    // The list is always replaced with a new list, never changed in place, so each assignment
    // triggers recomposition; a created ticket is added by building a new list with it in front.
    var tickets       by remember { mutableStateOf<List<TicketDto>>(emptyList()) }
    // Starts true so the spinner shows before the first fetch returns; the finally block clears it
    // whether the fetch succeeds, fails or throws.
    var isLoading     by remember { mutableStateOf(true) }
    // The dialog is composed only while this is true, so its remembered form state is thrown away
    // on close and reopening starts with a blank form.
    var showCrearTicket by remember { mutableStateOf(false) }

    // Cargar tickets al entrar
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once when the screen enters composition. Any exception is
        // swallowed, which leaves the list empty, so the user sees the empty-state message rather
        // than an error.
        try {
            // Only the results field of the response body is used.
            val resp = withContext(Dispatchers.IO) { RetrofitClient.api.listTickets() }
            // A non-2xx response, a null body or null results all keep the empty list.
            if (resp.isSuccessful) tickets = resp.body()?.results ?: emptyList()
        } catch (_: Exception) {}
        finally { isLoading = false }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Abior.bgPrimary)
    ) {
        // The top bar content is a back arrow, a title stretched by weight(1f) so the bell sits at
        // the far end, and the notification bell.
        AbiorTopBar(onLogoClick = onLogoClick) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, tint = Abior.textPrimary, contentDescription = "Volver a ajustes")
            }
            Text("Soporte", fontSize = 17.sp, fontWeight = FontWeight.SemiBold, color = Abior.textPrimary, modifier = Modifier.weight(1f))
            NotificationBellAuto()
        }

        // Item order is the manual card, the create card, the section header, then exactly one of
        // spinner, empty state or ticket rows, and a bottom spacer.
        LazyColumn(modifier = Modifier.fillMaxSize()) {

            // ── Boton: Manual de usuario ──────────────────────────────────────
            item {
                Spacer(modifier = Modifier.height(8.dp))
                // The card does not navigate by itself; on tap it passes a fixed identifier string
                // to onManualClick and the caller decides where to go.
                SoporteActionCard(
                    icon      = Icons.AutoMirrored.Outlined.MenuBook,
                    title     = "Manual de usuario",
                    subtitle  = "Guia paso a paso para usar Abior",
                    color     = Color(0xFF2196F3),
                    onClick   = { onManualClick("9bf16b11-35d0-49eb-95d1-d24aacee7e4c") }
                )
            }

            // ── Boton: Crear ticket ───────────────────────────────────────────
            item {
                // Tapping only flips showCrearTicket; the dialog below does the rest.
                SoporteActionCard(
                    icon     = Icons.Outlined.AddCircleOutline,
                    title    = "Crear ticket de soporte",
                    subtitle = "Reporta un problema o haz una pregunta",
                    color    = Abior.accentPrimary,
                    onClick  = { showCrearTicket = true }
                )
            }

            // ── Seccion: Mis tickets ──────────────────────────────────────────
            item {
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier          = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Outlined.ConfirmationNumber, null, tint = Abior.accentPrimary, modifier = Modifier.size(20.dp))
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("Mis tickets", fontSize = 17.sp, fontWeight = FontWeight.Bold, color = Abior.textPrimary)
                    Spacer(modifier = Modifier.width(6.dp))
                    // Shows tickets.size, so it reads 0 while loading and goes up by one after
                    // each ticket created from the dialog.
                    Text(
                        "${tickets.size}",
                        fontSize  = 15.sp,
                        color     = Abior.textMuted
                    )
                }
            }

            when {
                // The branch order matters: isLoading is checked first, so the still-empty list
                // during a load shows the spinner and not the "no tickets" message.
                isLoading -> {
                    item {
                        Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Abior.accentPrimary, strokeWidth = 2.dp)
                        }
                    }
                }
                // Reached only after loading has finished with no tickets, including when the
                // fetch failed.
                tickets.isEmpty() -> {
                    item {
                        Column(
                            modifier = Modifier.fillMaxWidth().padding(32.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(Icons.Outlined.ConfirmationNumber, null, tint = Abior.textMuted, modifier = Modifier.size(40.dp))
                            Spacer(modifier = Modifier.height(8.dp))
                            Text("No tienes tickets todavia", color = Abior.textMuted, fontSize = 14.sp)
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                "Crea un ticket para reportar problemas\no hacer preguntas sobre Abior.",
                                color = Abior.textMuted, fontSize = 13.sp
                            )
                        }
                    }
                }
                else -> {
                    // Keying by id keeps each row's identity stable when a new ticket is put in
                    // front. LazyColumn requires keys to be unique, so two tickets with the same
                    // id cannot both be listed.
                    items(tickets, key = { it.id }) { ticket ->
                        TicketCard(ticket = ticket)
                    }
                }
            }

            item { Spacer(modifier = Modifier.height(24.dp)) }
        }
    }

    // ── Dialog crear ticket ───────────────────────────────────────────────────
    if (showCrearTicket) {
        // onCreated puts the new ticket first and closes the dialog; for example, 3 listed tickets
        // become 4, with the new one at the top.
        CrearTicketDialog(
            onDismiss = { showCrearTicket = false },
            onCreated = { nuevoTicket ->
                tickets       = listOf(nuevoTicket) + tickets
                showCrearTicket = false
            }
        )
    }
}

// ── Tarjeta de accion rapida ──────────────────────────────────────────────────

@Composable
private fun SoporteActionCard(
    icon:     ImageVector,
    title:    String,
    subtitle: String,
    color:    Color,
    onClick:  () -> Unit
) {
    // The whole Surface is the click target. The accent color is used at full strength for the
    // icon and at 15% alpha for the tile behind it.
    Surface(
        onClick  = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 4.dp),
        shape    = RoundedCornerShape(14.dp),
        color    = Abior.bgElevated
    ) {
        Row(
            modifier          = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier         = Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)).background(color.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(icon, null, tint = color, modifier = Modifier.size(24.dp))
            }
            Spacer(modifier = Modifier.width(14.dp))
            // weight(1f) gives the text column all leftover width, which pushes the arrow icon to
            // the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = Abior.textPrimary)
                Spacer(modifier = Modifier.height(2.dp))
                Text(subtitle, fontSize = 13.sp, color = Abior.textMuted)
            }
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = Abior.textMuted, modifier = Modifier.size(20.dp))
        }
    }
}

// ── Tarjeta de ticket ─────────────────────────────────────────────────────────

@Composable
private fun TicketCard(ticket: TicketDto) {
    // Maps known status strings to badge colors; an unknown or null status falls to the same grey
    // as "cerrado".
    val statusColor = when (ticket.status) {
        "abierto"            -> Color(0xFF2196F3)
        "en_proceso"         -> Color(0xFFFF9800)
        "esperando_respuesta"-> Color(0xFFAB47BC)
        "resuelto"           -> Color(0xFF4CAF50)
        "cerrado"            -> Color(0xFF9E9E9E)
        else                 -> Color(0xFF9E9E9E)
    }
    // Known statuses get a display label, for example "esperando_respuesta" becomes "Esperando".
    // An unknown status shows its raw text, and null shows an empty badge.
    val statusLabel = when (ticket.status) {
        "abierto"            -> "Abierto"
        "en_proceso"         -> "En proceso"
        "esperando_respuesta"-> "Esperando"
        "resuelto"           -> "Resuelto"
        "cerrado"            -> "Cerrado"
        else                 -> ticket.status ?: ""
    }

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 4.dp),
        shape = RoundedCornerShape(14.dp),
        color = Abior.bgElevated
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(statusColor.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Outlined.ConfirmationNumber, null, tint = statusColor, modifier = Modifier.size(20.dp))
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                // The subject is kept to one line and cut with an ellipsis so long subjects do not
                // push the badge out of the row.
                Text(
                    ticket.alias,
                    fontSize   = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    color      = Abior.textPrimary,
                    maxLines   = 1,
                    overflow   = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(2.dp))
                // Capitalizes only the first character, for example "bug" becomes "Bug"; a null
                // category shows an empty line.
                Text(
                    ticket.categoria?.replaceFirstChar { it.uppercase() } ?: "",
                    fontSize = 12.sp,
                    color    = Abior.textMuted
                )
            }
            // The badge reuses statusColor, so its text and tinted background always match the
            // icon tile on the left.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(statusColor.copy(alpha = 0.15f))
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            ) {
                Text(statusLabel, fontSize = 11.sp, color = statusColor, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

// ── Dialog crear ticket ───────────────────────────────────────────────────────

@Composable
private fun CrearTicketDialog(onDismiss: () -> Unit, onCreated: (TicketDto) -> Unit) {
    // Form state lives only as long as this dialog is composed.
    var alias       by remember { mutableStateOf("") }
    var desc        by remember { mutableStateOf("") }
    // Defaults to "pregunta", which matches the first chip, so one category is always selected.
    var categoria   by remember { mutableStateOf("pregunta") }
    // Sent unchanged as the request's prioridad field.
    var prioridad   by remember { mutableStateOf("media") }
    // While true, outside taps and Cancelar are ignored and Enviar is disabled and shows a spinner
    // instead of its label.
    var isSaving    by remember { mutableStateOf(false) }
    // A snapshot state list, so adding or removing Uris recomposes the counter and the attachment
    // rows.
    val selectedImages = remember { mutableStateListOf<Uri>() }
    val context     = LocalContext.current
    val scope       = rememberCoroutineScope()

    // GetMultipleContents returns the picked content Uris, or an empty list if the user cancels.
    // Each pick is appended, so repeated picks add up, and picking the same image twice lists it
    // twice.
    val imagePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetMultipleContents()
    ) { uris -> selectedImages.addAll(uris) }

    // Ignoring dismissal while saving keeps the dialog, and the coroutine it launched, alive until
    // the request finishes.
    AlertDialog(
        onDismissRequest = { if (!isSaving) onDismiss() },
        containerColor   = Abior.bgElevated,
        title            = {
            Text("Crear ticket de soporte", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Abior.textPrimary)
        },
        text = {
            Column {
                OutlinedTextField(
                    value       = alias,
                    onValueChange = { alias = it },
                    modifier    = Modifier.fillMaxWidth(),
                    placeholder = { Text("Asunto del problema", color = Abior.textMuted) },
                    singleLine  = true,
                    colors      = OutlinedTextFieldDefaults.colors(
                        focusedTextColor      = Abior.textPrimary,
                        unfocusedTextColor    = Abior.textPrimary,
                        focusedBorderColor    = Abior.accentPrimary,
                        unfocusedBorderColor  = Abior.borderDefault
                    )
                )
                Spacer(modifier = Modifier.height(8.dp))
                OutlinedTextField(
                    value       = desc,
                    onValueChange = { desc = it },
                    modifier    = Modifier.fillMaxWidth(),
                    placeholder = { Text("Describe el problema o pregunta", color = Abior.textMuted) },
                    maxLines    = 4,
                    colors      = OutlinedTextFieldDefaults.colors(
                        focusedTextColor      = Abior.textPrimary,
                        unfocusedTextColor    = Abior.textPrimary,
                        focusedBorderColor    = Abior.accentPrimary,
                        unfocusedBorderColor  = Abior.borderDefault
                    )
                )
                Spacer(modifier = Modifier.height(12.dp))
                Text("Categoria", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Abior.textMuted)
                Spacer(modifier = Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // Each pair holds the value sent to the API and the label shown on the chip;
                    // selecting a chip replaces categoria, so exactly one is selected.
                    listOf("pregunta" to "Pregunta", "bug" to "Bug", "mejora" to "Mejora").forEach { (value, label) ->
                        FilterChip(
                            selected    = categoria == value,
                            onClick     = { categoria = value },
                            label       = { Text(label, fontSize = 12.sp) },
                            colors      = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = Abior.accentPrimary.copy(alpha = 0.15f),
                                selectedLabelColor     = Abior.accentPrimary
                            )
                        )
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                // ── Imagenes adjuntas ─────────────────────────────────────────
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Adjuntos", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Abior.textMuted)
                    Spacer(modifier = Modifier.width(6.dp))
                    Text("${selectedImages.size}", fontSize = 13.sp, color = Abior.textMuted)
                    Spacer(modifier = Modifier.weight(1f))
                    Surface(
                        onClick = { imagePicker.launch("image/*") },
                        shape   = RoundedCornerShape(8.dp),
                        color   = Abior.accentPrimary.copy(alpha = 0.15f)
                    ) {
                        Row(modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Outlined.Image, null, tint = Abior.accentPrimary, modifier = Modifier.size(14.dp))
                            Spacer(modifier = Modifier.width(4.dp))
                            Text("Imagen", color = Abior.accentPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
                if (selectedImages.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(6.dp))
                    // Rows are labeled by position, not by file name. removeAt shifts later
                    // entries down, so labels renumber: removing "Imagen 1" of 3 turns the old
                    // "Imagen 2" into "Imagen 1".
                    selectedImages.forEachIndexed { index, _ ->
                        Row(
                            modifier          = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Outlined.Image, null, tint = Abior.accentPrimary, modifier = Modifier.size(16.dp))
                            Spacer(modifier = Modifier.width(6.dp))
                            Text("Imagen ${index + 1}", fontSize = 13.sp, color = Abior.textPrimary, modifier = Modifier.weight(1f))
                            IconButton(
                                onClick  = { selectedImages.removeAt(index) },
                                modifier = Modifier.size(24.dp)
                            ) {
                                Icon(Icons.Default.Close, "Quitar", tint = Abior.textMuted, modifier = Modifier.size(14.dp))
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    if (alias.isBlank()) {
                        // A subject that is empty or only whitespace blocks submission, and the
                        // return leaves the click handler before isSaving is set.
                        android.widget.Toast.makeText(context, "El asunto es requerido", android.widget.Toast.LENGTH_SHORT).show()
                        return@TextButton
                    }
                    isSaving = true
                    scope.launch {
                        // This try covers both the ticket creation and the uploads; any exception
                        // that escapes is shown in a toast with its message.
                        try {
                            val resp = withContext(Dispatchers.IO) {
                                // The request uses the form values as they are when this block
                                // runs; the attachments are not part of it.
                                art.abior.android.data.remote.RetrofitClient.api.createTicket(
                                    art.abior.android.data.model.CreateTicketRequest(
                                        alias = alias, descripcion = desc,
                                        categoria = categoria, prioridad = prioridad
                                    )
                                )
                            }
                            // Only a successful creation leads on to uploads and onCreated.
                            if (resp.isSuccessful) {
                                val nuevoTicket = resp.body()
                                // A successful response with a null body neither closes the dialog
                                // nor shows a toast; only isSaving is reset.
                                if (nuevoTicket != null) {
                                    // Counts only uploads whose response was successful; it drives
                                    // the final toast.
                                    var subidas = 0
                                    // Subir imagenes si las hay
                                    if (selectedImages.isNotEmpty()) {
                                        // Uploads run one after another on Dispatchers.IO, one
                                        // request per image, in the order shown in the list.
                                        withContext(Dispatchers.IO) {
                                            selectedImages.forEach { uri ->
                                                try {
                                                    // If the resolver returns no stream, return@forEach
                                                    // skips to the next Uri and that image is not
                                                    // counted.
                                                    val inputStream = context.contentResolver.openInputStream(uri)
                                                    val bytes       = inputStream?.readBytes() ?: return@forEach
                                                    // Falls back to "image/jpeg" when the resolver
                                                    // reports no type.
                                                    val mime        = context.contentResolver.getType(uri) ?: "image/jpeg"
                                                    // The file extension is the MIME subtype, for
                                                    // example "image/png" gives "png" and the file name
                                                    // "imagen.png".
                                                    val ext         = mime.substringAfter("/")
                                                    val requestBody = bytes.toRequestBody(mime.toMediaTypeOrNull())
                                                    // Each image goes in a form field named "archivo".
                                                    val part        = MultipartBody.Part.createFormData(
                                                        "archivo", "imagen.$ext", requestBody
                                                    )
                                                    // The ticket id is sent as a text/plain part next to
                                                    // the file, linking the upload to the ticket created
                                                    // above.
                                                    val upResp = art.abior.android.data.remote.RetrofitClient.api
                                                        .uploadTicketAdjunto(nuevoTicket.id.toRequestBody("text/plain".toMediaTypeOrNull()), part)
                                                    // A failed response or an exception for one image
                                                    // does not stop the remaining uploads or undo the
                                                    // ticket.
                                                    if (upResp.isSuccessful) subidas++
                                                } catch (_: Exception) {}
                                            }
                                        }
                                    }
                                    // Called even if some uploads failed. It closes the dialog
                                    // through caller state, but that takes effect on the next
                                    // recomposition, so the toast and finally block below still
                                    // run. For example, 2 of 3 uploads succeeding gives "solo se
                                    // subieron 2 de 3 imagen(es)".
                                    onCreated(nuevoTicket)
                                    // The message compares the images that uploaded with the ones
                                    // that were selected.
                                    android.widget.Toast.makeText(
                                        context,
                                        if (selectedImages.isEmpty()) "Ticket creado"
                                        else if (subidas == selectedImages.size) "Ticket creado con ${selectedImages.size} imagen(es)"
                                        else "Ticket creado, pero solo se subieron $subidas de ${selectedImages.size} imagen(es)",
                                        android.widget.Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                // On a non-2xx creation, the dialog stays open with its inputs
                                // intact so the user can try again.
                                android.widget.Toast.makeText(context, "Error al crear ticket", android.widget.Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            // Covers exceptions thrown by the creation call; exceptions inside a
                            // single upload were already caught per image.
                            android.widget.Toast.makeText(context, "Error: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
                        } finally {
                            // Runs on every path, so the buttons always become usable again after
                            // an attempt.
                            isSaving = false
                        }
                    }
                },
                enabled = !isSaving
            ) {
                // The spinner replaces the label while saving, and the button's enabled =
                // !isSaving also blocks a second submission.
                if (isSaving) CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Abior.accentPrimary, strokeWidth = 2.dp)
                else Text("Enviar", color = Abior.accentPrimary)
            }
        },
        dismissButton = {
            TextButton(onClick = { if (!isSaving) onDismiss() }) {
                // Cancelar does nothing while saving, in line with onDismissRequest.
                Text("Cancelar", color = Abior.textMuted)
            }
        }
    )
}
