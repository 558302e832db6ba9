/*
 * Returns the raw Retrofit response for one offer's acceptances. The caller checks the status and
 * reads the results from the paginated body.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.InverAceptacionDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * Descarga las aceptaciones de una oferta.
 */
suspend fun fetchAceptacionesByOferta(
    api: AbiorApi,
    ofertaId: String
): Response<PaginatedResponse<InverAceptacionDto>> {
    return api.getInverAceptacionesByOferta(ofertaId)
}
