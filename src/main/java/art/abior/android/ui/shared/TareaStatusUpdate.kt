package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.TareaDto

import retrofit2.Response

/** Bloque IO del cycle-change de TareaCard: envía el nuevo status a la API. */
internal suspend fun updateTareaCardStatus(t: TareaDto, newStatus: String): Response<TareaDto> =
    ApiClient.api.updateTareaStatus(t.id, mapOf("status" to newStatus))
