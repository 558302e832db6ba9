/*
 * Turns the selected entidad's acciones into id-label pairs for a picker, running the request on
 * the IO dispatcher and writing the mapped list to Compose state on the caller's context.
 */
package art.abior.android.ui.inversiones

import androidx.compose.runtime.MutableState
import art.abior.android.data.model.AccionDto
import art.abior.android.data.model.PaginatedResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Loads the acciones of the selected entidad as (id, label) options into accionesOptionsState.
 * Does nothing without an entidad; failures leave the options unchanged.
 */
internal suspend fun loadAccionesOptions(
    entidadIdState: MutableState<String?>,
    accionesOptionsState: MutableState<List<Pair<String, String>>>
) {
    val entidadId = entidadIdState.value ?: run {
        return
    }
    val response: Response<PaginatedResponse<AccionDto>> = try {
        // Only the request moves to IO, so the state write below stays on the calling coroutine's
        // context.
        withContext(Dispatchers.IO) { fetchAccionesByEntidad(entidadId) }
    } catch (e: Exception) {
        return
    }
    try {
        if (!response.isSuccessful) return
        val response1 = response.body()
        val results = response1?.results
        val options = if (response1 != null && results != null) {
                // An alias "A" with serie "B" becomes "A — B"; a null or blank serie leaves just
                // "A".
                results.map { it.id to (if (!it.serie.isNullOrBlank()) "${it.alias} — ${it.serie}" else it.alias) }
        } else {
            // A successful reply without a body or results clears the options, unlike a failed
            // one.
            emptyList()
        }
        accionesOptionsState.value = options
    } catch (e: Exception) { return }
}
