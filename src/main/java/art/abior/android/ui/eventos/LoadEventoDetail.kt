/*
 * Fetches an event and then its reminders, writing each successful body into the caller's state
 * holders. Only a failed reminders request sets the error message.
 */
package art.abior.android.ui.eventos

import androidx.compose.runtime.MutableState

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.EventoDto
import art.abior.android.data.model.RecordatorioDto

internal suspend fun loadEventoDetail(
    api: AbiorApi,
    eventoId: String,
    cc: String,
    evento: MutableState<EventoDto?>,
    recordatorios: MutableState<List<RecordatorioDto>>,
    error: MutableState<String?>,
) {
    val rE = api.getEvento(eventoId)
    if (rE.isSuccessful) evento.value = rE.body()

    val rR = api.getEventoRecordatorios(eventoId, cc)
    // A successful response with a null body yields an empty list rather than null.
    if (rR.isSuccessful) recordatorios.value = rR.body().orEmpty()
    else error.value = "No se pudieron cargar recordatorios (${rR.code()})"
}
