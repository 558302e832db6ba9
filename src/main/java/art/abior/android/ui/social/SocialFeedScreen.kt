package art.abior.android.ui.social

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.EncuestaOpcionDto
import art.abior.android.data.model.PublicacionDto
import art.abior.android.data.model.PublicacionEncuestaDto
import art.abior.android.data.realtime.FeedPublicacionCreatedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Registra el voto de la opcion `op` enviando `{"opcion_ids":[...]}` con el
 *  conjunto completo de opciones. En single vota solo esa opcion; en multi
 *  re-votar una opcion ya elegida la quita del set, salvo que fuera la unica
 *  (entonces se reenvia el set actual). */
private suspend fun voteEncuesta(
    op: EncuestaOpcionDto,
    errorState: androidx.compose.runtime.MutableState<String?>,
    votingState: androidx.compose.runtime.MutableState<Boolean>,
    encuestaState: androidx.compose.runtime.MutableState<PublicacionEncuestaDto>,
    publicacionId: String,
) {
    // An earlier error is cleared before a new attempt, so only the outcome of this vote stays
    // visible.
    errorState.value = null
    votingState.value = true
    try {
        val nuevos = when {
            !encuestaState.value.allowMultiple -> listOf(op.id)
            // In multi mode a repeat tap removes that option, but if it was the only one chosen
            // the current set is sent unchanged, so the request never carries an empty list.
            encuestaState.value.miVoto.contains(op.id) -> encuestaState.value.miVoto.filterNot { it == op.id }
                .ifEmpty { encuestaState.value.miVoto }
            else -> encuestaState.value.miVoto + op.id
        }
        // The call runs on the IO dispatcher. State writes happen after it returns, on the
        // caller's context.
        val resp = withContext(Dispatchers.IO) {
            ApiClient.api.votarEncuesta(publicacionId, mapOf("opcion_ids" to nuevos))
        }
        if (resp.isSuccessful) {
            // A successful response with no body leaves the previous poll state in place.
            resp.body()?.let { encuestaState.value = it }
        } else {
            errorState.value = "Error al votar (${resp.code()})."
        }
    } catch (e: Exception) {
        errorState.value = "Error: ${e.message ?: "no se pudo votar"}"
    } finally {
        // The flag is always cleared, including after an HTTP error or an exception, so voting is
        // never left locked.
        votingState.value = false
    }
}

/** Cada evento WS "publicacion creada" suma uno al contador de eventos
 *  recibidos. */
private fun countWsBump(wsBumps: androidx.compose.runtime.MutableIntState, event: FeedPublicacionCreatedEvent) {
    // The event payload is ignored; only the count of received events matters.
    wsBumps.intValue += 1
}

private suspend fun fetchPublicaciones(): retrofit2.Response<art.abior.android.data.model.PaginatedResponse<PublicacionDto>> =
    ApiClient.api.getPublicaciones()

private fun articuloClickAction(onArticuloClick: (String) -> Unit, pub: PublicacionDto): () -> Unit =
    { onArticuloClick(pub.articuloData.id) }

/**
 * The index is resolved against the list passed in at creation, so it must match the list the grid
 * renders.
 */
private fun <T> itemKey(key: (T) -> Any, items: List<T>): (Int) -> Any = { index -> key(items[index]) }
private fun <T> itemSpan(
    span: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, T) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
    items: List<T>,
): androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope.(Int) -> androidx.compose.foundation.lazy.grid.GridItemSpan =
    { index -> span(this, items[index]) }
private fun <T> itemContentType(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? = { index -> contentType(items[index]) }
