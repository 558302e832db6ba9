/*
 * Renders one editable table row for a pending preparation task, with its cells laid out in
 * fixed-width columns. The row keeps a local draft built from the task and compares it with an
 * unedited copy to know whether anything changed. Each cell writes its edits into that draft. The
 * check cell starts the save in a coroutine, handing over the draft and saving-flag holders so the
 * save can read the edits and drive the spinner.
 */
package art.abior.android.ui.tasks.preparacion

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.model.PreparacionTareaPendienteDto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.launch

/**
 * These are fixed column widths, and TABLE_WIDTH adds them up: 144 + 2×56 + 2×80 + 64 + 36 = 516
 * dp, so the cells of each row fill the row exactly.
 */
val COL_ALIAS = 144.dp
val COL_NUM = 56.dp
val COL_DATETIME = 80.dp
val COL_DATE = 64.dp
val COL_CHECK = 36.dp
val ROW_HEIGHT = 44.dp

// Sum of all column widths in the row
val TABLE_WIDTH = COL_ALIAS + COL_NUM + COL_NUM + COL_DATETIME + COL_DATETIME + COL_DATE + COL_CHECK

@Composable
fun TareaEditableRow(
    tarea: PreparacionTareaPendienteDto,
    onClick: () -> Unit,
    onSaved: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The baseline is rebuilt whenever a different tarea arrives, and the draft is keyed on it
    // too, so a refreshed task throws away unsaved edits in this row.
    val original = remember(tarea) { TareaDraft.fromDto(tarea) }
    val draftState = remember(tarea.id, tarea) { mutableStateOf(original) }
    var draft by draftState
    // The saving flag is keyed only on the id, so a refreshed copy of the same task keeps showing
    // the spinner while a save is still running.
    val isSavingState = remember(tarea.id) { mutableStateOf(false) }
    var isSaving by isSavingState
    // Dirty uses equals between draft and baseline, so typing a value back to its original clears
    // the dirty state again.
    val dirty = draft != original

    Row(
        modifier = Modifier
            .width(TABLE_WIDTH)
            .height(ROW_HEIGHT)
            .drawBehind {
                // Draws a 1-pixel line at 6% white along the bottom edge, which acts as the
                // divider between rows.
                drawLine(
                    Color.White.copy(alpha = 0.06f),
                    Offset(0f, size.height), Offset(size.width, size.height), strokeWidth = 1f
                )
            },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // In the alias column, the text field takes whatever width is left after the fixed 24 dp
        // open button.
        Row(modifier = Modifier.width(COL_ALIAS).fillMaxHeight(), verticalAlignment = Alignment.CenterVertically) {
            BasicTextField(
                value = draft.alias,
                onValueChange = { draft = draft.copy(alias = it) },
                modifier = Modifier.weight(1f).padding(horizontal = 6.dp),
                textStyle = TextStyle(color = Abior.textPrimary, fontSize = 13.sp),
                singleLine = true,
                cursorBrush = SolidColor(Abior.accentPrimary),
            )
            // The open button only calls onClick and does not touch the draft, so opening the task
            // is separate from inline editing.
            Box(
                modifier = Modifier.size(24.dp).clip(RoundedCornerShape(4.dp)).clickable(onClick = onClick),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Outlined.OpenInNew, "Abrir", Modifier.size(14.dp), tint = Abior.textMuted)
            }
        }
        // Every cell callback replaces the draft with a changed copy, which recomposes the row and
        // updates dirty.
        NumberCellCompact(draft.estTiempo, { draft = draft.copy(estTiempo = it) }, COL_NUM)
        NumberCellCompact(draft.limiteTiempo, { draft = draft.copy(limiteTiempo = it) }, COL_NUM)
        CompactDateTimeCell(draft.fechaInicio, { draft = draft.copy(fechaInicio = it) }, widthDp = COL_DATETIME)
        CompactDateTimeCell(draft.fechaFin, { draft = draft.copy(fechaFin = it) }, widthDp = COL_DATETIME)
        CompactDateCell(draft.fechaLimite, { draft = draft.copy(fechaLimite = it) }, widthDp = COL_DATE)
        Box(modifier = Modifier.width(COL_CHECK).fillMaxHeight(), contentAlignment = Alignment.Center) {
            // This guard repeats the enabled condition of CheckIcon, so a click that arrives while
            // a save is running cannot start a second save.
            CheckIcon(dirty = dirty, isSaving = isSaving, onClick = {
                if (!dirty || isSaving) return@CheckIcon
                scope.launch {
                    // The save gets the draft and saving-state holders so it can send the changes
                    // and show progress while it runs.
                    saveTarea(tarea, original, draftState, isSavingState, context, onSaved)
                }
            })
        }
    }
}

@Composable
fun NumberCellCompact(value: Double, onChange: (Double) -> Unit, widthDp: Dp) {
    // Zero or negative shows as empty, whole numbers drop their decimals (3.0 becomes "3"), and
    // other values show one decimal in the default locale (2.25 becomes "2.3").
    val display = remember(value) { if (value <= 0.0) "" else if (value == value.toLong().toDouble()) "${value.toLong()}" else "%.1f".format(value) }
    // The editing text is reset to the formatted display every time value changes, including
    // changes that come from this field's own onChange.
    var text by remember(value) { mutableStateOf(display) }
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    Box(
        modifier = Modifier
            .width(widthDp)
            .fillMaxHeight()
            .padding(horizontal = 2.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(4.dp))
            .border(if (focused) 1.dp else 0.dp, if (focused) Abior.accentPrimary.copy(alpha = 0.5f) else Color.Transparent, RoundedCornerShape(4.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // The dash sits in the same Box behind the field as a placeholder, and it disappears as
        // soon as the field gains focus.
        if (text.isEmpty() && !focused) {
            Text("\u2014", color = Abior.textMuted, fontSize = 13.sp)
        }
        // A comma counts as a decimal point ("1,5" gives 1.5), and blank input reports 0.0.
        // Unparsable text such as "1.2.3" stays on screen but leaves the value unchanged.
        BasicTextField(
            value = text,
            onValueChange = {
                text = it
                val parsed = it.replace(",", ".").toDoubleOrNull()
                if (parsed != null) onChange(parsed)
                else if (it.isBlank()) onChange(0.0)
            },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
            textStyle = TextStyle(color = Abior.textPrimary, fontSize = 13.sp, textAlign = TextAlign.Center),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(Abior.accentPrimary),
        )
    }
}

@Composable
fun CheckIcon(dirty: Boolean, isSaving: Boolean, onClick: () -> Unit) {
    // The button can be clicked only when there are unsaved edits and no save is running, which
    // matches the guard in TareaEditableRow.
    Box(
        modifier = Modifier
            .size(28.dp)
            .clip(RoundedCornerShape(6.dp))
            .clickable(enabled = dirty && !isSaving, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // While saving, a spinner replaces the check. Otherwise the check is drawn in the accent
        // color when dirty and faded when there is nothing to save.
        if (isSaving) {
            CircularProgressIndicator(Modifier.size(16.dp), color = Abior.accentPrimary, strokeWidth = 2.dp)
        } else {
            Icon(
                imageVector = Icons.Outlined.Check,
                contentDescription = "Guardar",
                modifier = Modifier.size(18.dp),
                tint = if (dirty) Abior.accentPrimary else Abior.textMuted.copy(alpha = 0.3f),
            )
        }
    }
}
