package art.abior.android.ui.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.model.TareaDto
import art.abior.android.ui.theme.Abior

private val ErrorRed = Color(0xFFF44336)

internal fun ignoreIndex(index: Int) = Unit

private fun readTareas(tareas: MutableState<List<TareaDto>>) = tareas.value

internal fun writeTareas(tareas: MutableState<List<TareaDto>>, value: List<TareaDto>) {
    tareas.value = value
}

/**
 * Rebuilds the whole list, so the state object changes and observers update. Every entry whose id
 * matches gets the new estado. An unknown id leaves the contents unchanged but still writes a new
 * list.
 */
internal fun updateTareaStatusFirst(tareas: MutableState<List<TareaDto>>, id: String, newStatus: String) {
    writeTareas(tareas, readTareas(tareas).map { if (it.id == id) it.copy(estado = newStatus) else it })
}

/**
 * Behaves exactly like updateTareaStatusFirst.
 */
internal fun updateTareaStatusSecond(tareas: MutableState<List<TareaDto>>, id: String, newStatus: String) {
    writeTareas(tareas, readTareas(tareas).map { if (it.id == id) it.copy(estado = newStatus) else it })
}

/**
 * Behaves exactly like updateTareaStatusFirst.
 */
internal fun updateTareaStatusThird(tareas: MutableState<List<TareaDto>>, id: String, newStatus: String) {
    writeTareas(tareas, readTareas(tareas).map { if (it.id == id) it.copy(estado = newStatus) else it })
}

private fun readQuehaceres(quehaceres: MutableState<List<QuehacerDto>>) = quehaceres.value

internal fun writeQuehaceres(quehaceres: MutableState<List<QuehacerDto>>, value: List<QuehacerDto>) {
    quehaceres.value = value
}

private fun readIsLoading(isLoading: MutableState<Boolean>) = isLoading.value

private fun writeIsLoading(isLoading: MutableState<Boolean>, value: Boolean) {
    isLoading.value = value
}

private fun readLoadError(loadError: MutableState<String>) = loadError.value

internal fun writeLoadError(loadError: MutableState<String>, value: String) {
    loadError.value = value
}

private fun readUsedFallback(usedFallback: MutableState<Boolean>) = usedFallback.value

internal fun writeUsedFallback(usedFallback: MutableState<Boolean>, value: Boolean) {
    usedFallback.value = value
}

private fun readCollapsedQuehaceres(collapsedQuehaceres: MutableState<Set<String>>) = collapsedQuehaceres.value

private fun writeCollapsedQuehaceres(collapsedQuehaceres: MutableState<Set<String>>, value: Set<String>) {
    collapsedQuehaceres.value = value
}

/**
 * Saveable state can only hold bundle-compatible values, so the set is stored as a list. Order is
 * not kept and is not needed, because restore turns it back into a set.
 */
internal fun saveCollapsedQuehaceres(scope: SaverScope, value: Set<String>) = value.toList()

/**
 * Duplicates in a restored list collapse into one entry. An empty list gives the empty set, which
 * means no quehacer is collapsed.
 */
internal fun restoreCollapsedQuehaceres(value: List<String>) = value.toSet()

/**
 * Starts with nothing collapsed. Each screen needs its own state instance, so this returns a new
 * one on every call.
 */
internal fun emptyCollapsedQuehaceresState() = mutableStateOf(emptySet<String>())

/**
 * Flips membership of id. A fresh set is written instead of mutating the current one, so Compose
 * sees a new value and recomposes. For example, {a} with id a gives {}, and {} with id b gives
 * {b}.
 */
internal fun toggleCollapsedQuehacer(collapsedQuehaceres: MutableState<Set<String>>, id: String) {
    val current: Set<String> = readCollapsedQuehaceres(collapsedQuehaceres)
    val next: Set<String> = if (current.contains(id)) current - id else current + id
    writeCollapsedQuehaceres(collapsedQuehaceres, next)
}

private fun readExpandedCronograma(expandedCronograma: MutableState<Set<String>>) = expandedCronograma.value

private fun writeExpandedCronograma(expandedCronograma: MutableState<Set<String>>, value: Set<String>) {
    expandedCronograma.value = value
}

internal fun saveExpandedCronograma(scope: SaverScope, value: Set<String>) = value.toList()

internal fun restoreExpandedCronograma(value: List<String>) = value.toSet()

internal fun emptyExpandedCronogramaState() = mutableStateOf(emptySet<String>())

/**
 * Same toggle rule as the collapsed set. The set tracks expanded ids, so an empty set means every
 * cronograma row starts closed.
 */
internal fun toggleExpandedCronograma(expandedCronograma: MutableState<Set<String>>, id: String) {
    val current: Set<String> = readExpandedCronograma(expandedCronograma)
    val next: Set<String> = if (current.contains(id)) current - id else current + id
    writeExpandedCronograma(expandedCronograma, next)
}

private fun readExpandedKanban(expandedKanbanQuehaceres: MutableState<Set<String>>) = expandedKanbanQuehaceres.value

private fun writeExpandedKanban(expandedKanbanQuehaceres: MutableState<Set<String>>, value: Set<String>) {
    expandedKanbanQuehaceres.value = value
}

internal fun saveExpandedKanban(scope: SaverScope, value: Set<String>) = value.toList()

internal fun restoreExpandedKanban(value: List<String>) = value.toSet()

internal fun emptyExpandedKanbanState() = mutableStateOf(emptySet<String>())

/**
 * Kanban expansion is kept in its own set, so expanding a quehacer here does not change its
 * cronograma or collapsed state.
 */
internal fun toggleExpandedKanban(expandedKanbanQuehaceres: MutableState<Set<String>>, id: String) {
    val current: Set<String> = readExpandedKanban(expandedKanbanQuehaceres)
    val next: Set<String> = if (current.contains(id)) current - id else current + id
    writeExpandedKanban(expandedKanbanQuehaceres, next)
}

/**
 * Shows a fixed heading above the raw error text. An empty err still shows the heading.
 */
@Composable
internal fun ErrorMessage(err: String) {
    Column(
        modifier            = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Error cargando tareas",
            color      = ErrorRed,
            fontSize   = 13.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            err,
            color    = Abior.textSecondary,
            fontSize = 11.sp
        )
    }
}
