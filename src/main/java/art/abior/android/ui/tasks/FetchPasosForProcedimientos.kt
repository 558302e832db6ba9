package art.abior.android.ui.tasks

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.ProcedPasoDto
import art.abior.android.data.model.ProcedimientoDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Fetches procedimiento steps for all procedures in parallel.
 * Returns a list of (procedureId, steps) pairs.
 */
suspend fun fetchPasosForProcedimientos(
    api: AbiorApi,
    procedimientos: MutableState<List<ProcedimientoDto>>,
): List<Pair<String, List<ProcedPasoDto>>> = coroutineScope {
    // Each procedure gets its own IO coroutine; awaitAll keeps input order and fails the whole
    // call, cancelling the rest, if any single fetch throws.
    procedimientos.value.map { p ->
        async(Dispatchers.IO) { fetchPasosByProcedimiento(api, p) }
    }.awaitAll()
}
