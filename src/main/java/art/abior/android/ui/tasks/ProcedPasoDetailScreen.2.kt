package art.abior.android.ui.tasks

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.iot.IotFieldsState
import art.abior.android.ui.theme.Abior

// Top-level helpers of the step detail screen: small accessors and setters for the screen's
// remembered state, empty actions, menu toggles, and composable text rows that display stored values.

fun emptyAction() {}

// region state accessors
private fun readAlias(s: MutableState<String?>) = s.value
/**
 * Each accessor pair only reads or assigns the state's value, so writing through a setter triggers
 * recomposition of any composable that read that state; a write of an equal value does not.
 */
private fun writeAlias(s: MutableState<String?>, v: String?) { s.value = v }

private fun readDesc(s: MutableState<String?>) = s.value
private fun writeDesc(s: MutableState<String?>, v: String?) { s.value = v }

private fun readPrompt(s: MutableState<String>) = s.value
private fun writePrompt(s: MutableState<String>, v: String) { s.value = v }

private fun readContexto(s: MutableState<String>) = s.value
private fun writeContexto(s: MutableState<String>, v: String) { s.value = v }

private fun readLog(s: MutableState<String>) = s.value
private fun writeLog(s: MutableState<String>, v: String) { s.value = v }

private fun readStatus(s: MutableState<String>) = s.value
private fun writeStatus(s: MutableState<String>, v: String) { s.value = v }

/**
 * Nullable fields such as this one may hold null to mean no value yet; the setter accepts null and
 * stores it unchanged.
 */
private fun readStatusEdicion(s: MutableState<String?>) = s.value
private fun writeStatusEdicion(s: MutableState<String?>, v: String?) { s.value = v }

private fun readVersionActualLabel(s: MutableState<String?>) = s.value
private fun writeVersionActualLabel(s: MutableState<String?>, v: String?) { s.value = v }

private fun readIsLoading(s: MutableState<Boolean>) = s.value
private fun writeIsLoading(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun readMenuExpanded(s: MutableState<Boolean>) = s.value
private fun writeMenuExpanded(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun readAsignadoANombre(s: MutableState<String?>) = s.value
private fun writeAsignadoANombre(s: MutableState<String?>, v: String?) { s.value = v }

private fun readAsignadoPorNombre(s: MutableState<String?>) = s.value
private fun writeAsignadoPorNombre(s: MutableState<String?>, v: String?) { s.value = v }

private fun readAsignadoAt(s: MutableState<String?>) = s.value
private fun writeAsignadoAt(s: MutableState<String?>, v: String?) { s.value = v }

private fun readEmprendimientoId(s: MutableState<String?>) = s.value
private fun writeEmprendimientoId(s: MutableState<String?>, v: String?) { s.value = v }

/**
 * The whole IotFieldsState object is replaced on write, so a change to one of its fields must pass
 * a new instance to be observed.
 */
private fun readIotState(s: MutableState<IotFieldsState>) = s.value
private fun writeIotState(s: MutableState<IotFieldsState>, v: IotFieldsState) { s.value = v }

private fun readIotConfigured(s: MutableState<Boolean>) = s.value
private fun writeIotConfigured(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun readShowIotDialog(s: MutableState<Boolean>) = s.value
private fun writeShowIotDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }

/**
 * Any Int is stored as given; no range check is made here, so zero or negative seconds reach
 * readers unchanged.
 */
private fun readIotEsperarSeg(s: MutableState<Int>) = s.value
private fun writeIotEsperarSeg(s: MutableState<Int>, v: Int) { s.value = v }

private fun readIotModo(s: MutableState<String>) = s.value
private fun writeIotModo(s: MutableState<String>, v: String) { s.value = v }

private fun readAutoConsumir(s: MutableState<Boolean>) = s.value
private fun writeAutoConsumir(s: MutableState<Boolean>, v: Boolean) { s.value = v }
/**
 * Menu toggles always write a fixed value rather than flipping the current one, so calling either
 * twice has the same effect as calling it once.
 */
private fun expandMenu(s: MutableState<Boolean>) { writeMenuExpanded(s, true) }
private fun collapseMenu(s: MutableState<Boolean>) { writeMenuExpanded(s, false) }

// endregion

// ---------------------------------------------------------------------------
// Sections
// ---------------------------------------------------------------------------

@Composable
private fun PromptText(prompt: MutableState<String>) {
    // The text is read from the state inside the composable, so this row recomposes whenever the
    // prompt is written; an empty string still renders the padded row.
    Text(
        text = readPrompt(prompt),
        color = Abior.textSecondary,
        fontSize = 14.sp,
        lineHeight = 22.sp,
        modifier = Modifier.padding(16.dp),
    )
}

@Composable
private fun ContextoText(contexto: MutableState<String>) {
    Text(
        text = readContexto(contexto),
        color = Abior.textSecondary,
        fontSize = 14.sp,
        lineHeight = 22.sp,
        modifier = Modifier.padding(16.dp),
    )
}

@Composable
private fun LogText(log: MutableState<String>) {
    // Log rows use a smaller font and line height than the prompt and context rows.
    Text(
        text = readLog(log),
        color = Abior.textSecondary,
        fontSize = 13.sp,
        lineHeight = 20.sp,
        modifier = Modifier.padding(16.dp),
    )
}
