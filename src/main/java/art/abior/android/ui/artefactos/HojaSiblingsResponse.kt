/*
 * Lists the hojas of a capitulo by capId as one paginated Response; no further pages are requested
 * here.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.HojaArtefaDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun hojaSiblingsResponse(
    api: AbiorApi,
    capId: String,
): Response<PaginatedResponse<HojaArtefaDto>> = api.getHojasByCapitulo(capId)
