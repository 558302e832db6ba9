package art.abior.android.ui.entities

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CedulaFiscalDto
import art.abior.android.data.model.CedulaFiscalRequest
import retrofit2.Response

/**
 * Crea la cédula fiscal de la entidad; el id de la entidad viaja dentro del cuerpo.
 */
suspend fun createCedula(entidadId: String, request: CedulaFiscalRequest): Response<CedulaFiscalDto> =
    ApiClient.api.createCedulaFiscal(request.copy(entidad = entidadId))
