package art.abior.android.ui.shared

import android.util.Log
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.model.TareaDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Carga quehaceres + tareas del plan en paralelo, con fallback N+1 si
 * `getTareasByPlan` devuelve 0 filas pero hay quehaceres en el response.
 *
 * El resultado se entrega a los callbacks que recibe por parámetro.
 */
suspend fun CoroutineScope.loadPlanTareas(
    planId: String,
    cc: String,
    quehaceres: (List<QuehacerDto>) -> Unit,
    usedFallback: (Boolean) -> Unit,
    tareas: (List<TareaDto>) -> Unit,
    loadError: (String) -> Unit,
) {
    // Both requests start before either is awaited, so the two calls overlap; a thrown exception
    // from either propagates out of this function and no state is written.
    val tDeferred = async(Dispatchers.IO) { ApiClient.api.getTareasByPlan(planId, cacheControl = cc) }
    val qDeferred = async(Dispatchers.IO) { ApiClient.api.getQuehaceresByPlan(planId, cacheControl = cc) }
    val tResp = tDeferred.await()
    val qResp = qDeferred.await()
    val freshQuehaceres = if (qResp.isSuccessful) qResp.body()?.results.orEmpty() else {
        Log.e("TareasManager", "getQuehaceresByPlan(planId=$planId) HTTP ${qResp.code()} body=${qResp.errorBody()?.string()?.take(500)}")
        emptyList()
    }
    // Quehaceres are published even when the tareas call failed; an HTTP error on either side
    // degrades to an empty list after logging up to 500 chars of the error body.
    quehaceres(freshQuehaceres)
    val primaryTareas = if (tResp.isSuccessful) tResp.body()?.results.orEmpty() else {
        Log.e("TareasManager", "getTareasByPlan(planId=$planId) HTTP ${tResp.code()} body=${tResp.errorBody()?.string()?.take(500)}")
        emptyList()
    }

    // The fallback runs only when tareas came back empty and at least one quehacer exists; an
    // empty plan with no quehaceres is a normal empty result.
    if (primaryTareas.isNotEmpty() || freshQuehaceres.isEmpty()) {
        tareas(primaryTareas)
        return
    }

    // Path N+1: plan_id devolvió vacío pero el plan TIENE quehaceres.
    usedFallback(true)
    Log.w("TareasManager", "getTareasByPlan devolvio 0 con ${freshQuehaceres.size} quehaceres; activando fallback N+1")
    // One request per quehacer, all in parallel; ten quehaceres mean ten concurrent calls. A
    // failed response counts as zero tareas rather than aborting.
    val fallbackDeferreds = freshQuehaceres.map { q ->
        async(Dispatchers.IO) { fetchTareasByQuehacer(q.id, cc).body()?.results.orEmpty() }
    }
    val fallbackTareas = fallbackDeferreds.awaitAll().flatten()
    tareas(fallbackTareas)
    // loadError is set only here; callers must clear it themselves, since the success path
    // never resets it.
    if (fallbackTareas.isEmpty()) {
        loadError(
            "El plan tiene ${freshQuehaceres.size} quehaceres pero el backend no devolvio tareas. " +
                "tResp.code=${tResp.code()} successful=${tResp.isSuccessful}")
    }
}
