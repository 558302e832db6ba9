package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.AplicarPropuestaRequest
import art.abior.android.data.model.AplicarPropuestaResponse
import art.abior.android.data.model.AplicarPropuestaSlotRequest
import retrofit2.Response

/**
 * Call: envía todos los slots de propuesta al backend y devuelve la respuesta de aplicación.
 * Los slots se aplanan desde la lista de tareas pendientes.
 */
class AplicarPropuestaCall(private val slots: List<AplicarPropuestaSlotRequest>) {
    /**
     * Uses the shared ApiClient.api, not an injected api. All slots go in one request, so an empty
     * list still sends a request.
     */
    suspend operator fun invoke(): Response<AplicarPropuestaResponse> =
        ApiClient.api.aplicarPropuestaPreparacion(AplicarPropuestaRequest(slots = slots))
}
