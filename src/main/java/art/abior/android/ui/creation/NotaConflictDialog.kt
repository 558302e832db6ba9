/*
 * Shows the dialog for a save conflict between the local and server copies of a note, and lets the
 * user compare them before choosing what to do. A remembered mode index switches the body between
 * a word-level diff pane and a side-by-side pane. Both panes read alias, contenidoPlano and
 * updated from the two NotaSnapshot values. The diff pane feeds both texts through diffWords and
 * renders the resulting operations with annotateDiff, and every timestamp goes through formatTs.
 * The dialog changes no note itself: each choice is only reported through the caller's callbacks.
 */
package art.abior.android.ui.creation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import art.abior.android.ui.shared.DiffOp
import art.abior.android.ui.shared.diffWords
import art.abior.android.ui.shared.stripHtml
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@Composable
fun NotaConflictDialog(
    local: NotaSnapshot,
    server: NotaSnapshot,
    onLoadServer: () -> Unit,
    onKeepLocal: () -> Unit,
    onSaveLocalAsNew: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Starts at 0, the diff view, and indexes into modes. It uses plain remember, so the chosen
    // view survives recomposition but resets whenever the dialog leaves and re-enters composition.
    var modeIndex by remember { mutableStateOf(0) }
    val modes = listOf("Diff", "Lado a lado")

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Conflicto al guardar") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // itemShape(idx, modes.size) gives the first and last segments their rounded outer
                // corners, so the shape stays correct if modes gains or loses an entry.
                SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                    modes.forEachIndexed { idx, label ->
                        SegmentedButton(
                            selected = modeIndex == idx,
                            onClick = { modeIndex = idx },
                            shape = SegmentedButtonDefaults.itemShape(idx, modes.size),
                        ) {
                            Text(label)
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))

                // The body is held between 120 and 360 dp tall. Longer content is handled by each
                // pane's own verticalScroll rather than by growing the dialog.
                Box(
                    modifier = Modifier
                        .heightIn(min = 120.dp, max = 360.dp)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Only index 0 selects the diff; any other index falls through to the
                    // side-by-side view.
                    when (modeIndex) {
                        0 -> DiffPane(local = local, server = server)
                        else -> SideBySidePane(local = local, server = server)
                    }
                }
            }
        },
        confirmButton = {
            Column(horizontalAlignment = Alignment.End) {
                // The three choices are stacked and right-aligned, and each one only invokes its
                // callback. AlertDialog does not close itself on these clicks, so the caller must
                // stop showing the dialog.
                TextButton(onClick = onLoadServer) {
                    Text("Recargar la del servidor")
                }
                TextButton(onClick = onKeepLocal) {
                    Text("Quedarme con mi versión")
                }
                TextButton(onClick = onSaveLocalAsNew) {
                    Text("Guardar mi versión como nueva nota")
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        },
    )
}

@Composable
private fun DiffPane(local: NotaSnapshot, server: NotaSnapshot) {
    val scroll = rememberScrollState()
    // Keyed on both strings, so diffWords runs again only when either alias changes, not on every
    // recomposition or mode switch. Local is always passed first and server second.
    val aliasOps = remember(local.alias, server.alias) {
        diffWords(local.alias, server.alias)
    }
    val contentOps = remember(local.contenidoPlano, server.contenidoPlano) {
        diffWords(local.contenidoPlano, server.contenidoPlano)
    }

    Column(
        modifier = Modifier.verticalScroll(scroll),
    ) {
        Text("Titulo", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(2.dp))
        Text(
            text = annotateDiff(aliasOps),
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(12.dp))
        Text("Contenido", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(2.dp))
        Text(
            text = annotateDiff(contentOps),
            style = MaterialTheme.typography.bodyMedium,
        )

        // Both chips have an empty onClick and serve only as labels for each side's last update
        // time.
        Row(
            modifier = Modifier.padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            AssistChip(
                onClick = {},
                label = { Text("Local: " + formatTs(local.updated), style = MaterialTheme.typography.labelSmall) },
                colors = AssistChipDefaults.assistChipColors(),
            )
            AssistChip(
                onClick = {},
                label = { Text("Servidor: " + formatTs(server.updated), style = MaterialTheme.typography.labelSmall) },
                colors = AssistChipDefaults.assistChipColors(),
            )
        }
    }
}

@Composable
private fun SideBySidePane(local: NotaSnapshot, server: NotaSnapshot) {
    val scroll = rememberScrollState()
    // Each VersionColumn takes weight 1f, so the two columns split the width evenly. The scroll
    // sits on the whole Row, so both columns move together.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(scroll),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        VersionColumn(
            title = "Mi local",
            timestamp = local.updated,
            alias = local.alias,
            contenido = local.contenidoPlano,
            modifier = Modifier.weight(1f),
        )
        VersionColumn(
            title = "Servidor",
            timestamp = server.updated,
            alias = server.alias,
            contenido = server.contenidoPlano,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun VersionColumn(
    title: String,
    timestamp: String,
    alias: String,
    contenido: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .background(
                color = MaterialTheme.colorScheme.surfaceVariant,
                shape = RoundedCornerShape(8.dp),
            )
            .padding(8.dp),
    ) {
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
        Text(
            text = formatTs(timestamp),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(6.dp))
        // A blank or whitespace-only alias shows a placeholder instead of an empty line.
        Text(alias.ifBlank { "(sin titulo)" }, style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.height(6.dp))
        Text(
            contenido.take(800).ifBlank { "(vacio)" },
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Appends every operation's text in list order. Same segments stay unstyled, Added segments are
 * green and semibold, and Removed segments are red with a strike-through. For example, Same("a "),
 * Removed("b"), Added("c") reads "a bc", with "b" struck out and "c" in green. Any spacing between
 * words comes only from the text inside the operations.
 */
private fun annotateDiff(ops: List<DiffOp>): AnnotatedString {
    val added = Color(0xFF2E7D32)
    val removed = Color(0xFFC62828)
    return buildAnnotatedString {
        for (op in ops) {
            when (op) {
                is DiffOp.Same -> append(op.text)
                is DiffOp.Added -> withStyle(
                    SpanStyle(color = added, fontWeight = FontWeight.SemiBold),
                ) { append(op.text) }
                is DiffOp.Removed -> withStyle(
                    SpanStyle(color = removed, textDecoration = TextDecoration.LineThrough),
                ) { append(op.text) }
            }
        }
    }
}

/**
 * Blank input gets a placeholder. Otherwise the string must be ISO-8601 with an offset; it is
 * converted to the device's default zone and shown as day/month hour:minute, with no year.
 */
private fun formatTs(iso: String): String {
    if (iso.isBlank()) return "(sin fecha)"
    return try {
        OffsetDateTime.parse(iso)
            .atZoneSameInstant(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("dd/MM HH:mm"))
    } catch (e: Exception) {
        // If parsing fails, for example because the zone offset is missing, the raw string is
        // shown cut to its first 16 characters instead of failing.
        iso.take(16)
    }
}

/**
 * A public wrapper that returns stripHtml's result unchanged.
 */
fun toPlainPreview(input: String): String = stripHtml(input)
