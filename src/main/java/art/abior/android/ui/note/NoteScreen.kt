/*
 * Lays out the nota editor over NoteViewModel, whose fields the screen reads and writes directly:
 * the title and content fields, a status icon, the nota list, and a bottom input with a send
 * button. When notaId is given, that nota is fetched once and handed to editNota, the same entry
 * point a list tap uses. Saving, deleting, copying and dismissing errors are each a single call
 * into the view model. The status icon is derived on every recomposition from isSaving, error and
 * savedMessage.
 */
package art.abior.android.ui.note

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import art.abior.android.ui.creation.fetchNota
import art.abior.android.ui.shared.SaveState
import art.abior.android.ui.shared.SaveStatusIcon
import art.abior.android.ui.theme.Abior

/**
 * The nota editor over [NoteViewModel]: the nota [notaId] (when given) loaded in the editor, the
 * bottom input that saves it, and the notas of the list below, each opened or deleted in place.
 */
@Composable
fun NoteScreen(notaId: String? = null, onBack: () -> Unit = {}, viewModel: NoteViewModel = viewModel()) {
    val clipboard = LocalClipboardManager.current
    // Runs again when notaId changes. A failed fetch or empty body leaves the editor as it was.
    LaunchedEffect(notaId) {
        if (notaId != null) runCatching { fetchNota(notaId).body() }.getOrNull()?.let { viewModel.editNota(it) }
    }
    // The first match wins: saving, then error, then saved message, then draft. With both an error
    // and a saved message set, the icon shows offline with the error text.
    val (saveState, tooltip) = when {
        viewModel.isSaving -> SaveState.SAVING to "Guardando…"
        viewModel.error != null -> SaveState.OFFLINE to viewModel.error!!
        viewModel.savedMessage != null -> SaveState.SAVED to viewModel.savedMessage!!
        else -> SaveState.DRAFT to "Sin guardar"
    }
    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = ComposableSingletonsNoteScreenKt.backArrowIcon)
            ComposableSingletonsNoteScreenKt.noteHeaderText()
            Spacer(Modifier.weight(1f))
            SaveStatusIcon(saveState, tooltip)
            // Copies only noteContent, not the title.
            IconButton(onClick = { clipboard.setText(AnnotatedString(viewModel.noteContent)) },
                content = ComposableSingletonsNoteScreenKt.copyIcon)
        }
        TextField(viewModel.title, { viewModel.title = it }, Modifier.fillMaxWidth(),
            placeholder = ComposableSingletonsNoteScreenKt.titlePlaceholderText)
        TextField(viewModel.noteContent, { viewModel.noteContent = it }, Modifier.fillMaxWidth().heightIn(min = 120.dp))
        // Tapping the error text calls dismissError.
        viewModel.error?.let { Text(it, color = Abior.accentDanger, modifier = Modifier.clickable { viewModel.dismissError() }.padding(8.dp)) }
        LazyColumn(Modifier.weight(1f)) {
            // Keyed by id, so nota ids must be unique within the list. Tapping a row loads that
            // nota into the editor through editNota.
            items(viewModel.notas, key = { it.id }) { nota ->
                Row(Modifier.fillMaxWidth().clickable { viewModel.editNota(nota) }.padding(start = 16.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Text(nota.alias, Modifier.weight(1f), color = Abior.textPrimary, fontSize = 15.sp)
                    // Deletes straight from the row, with no confirmation step.
                    IconButton(onClick = { viewModel.deleteNota(nota) }, content = ComposableSingletonsNoteScreenKt.deleteNoteIcon)
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextField(viewModel.bottomInput, { viewModel.bottomInput = it }, Modifier.weight(1f),
                placeholder = ComposableSingletonsNoteScreenKt.writeNotePlaceholderText)
            // Send is disabled while isSaving, so a second save can't start from this button
            // mid-request.
            IconButton(onClick = { viewModel.saveNota() }, enabled = !viewModel.isSaving,
                content = ComposableSingletonsNoteScreenKt.sendIcon)
        }
    }
}
