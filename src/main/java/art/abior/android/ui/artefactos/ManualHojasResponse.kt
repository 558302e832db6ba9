/*
 * Makes the same request as hojaSiblingsResponse but takes a CapituloDto and sends only its id,
 * returning one paginated Response.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CapituloDto
import art.abior.android.data.model.HojaArtefaDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun manualHojasResponse(
    api: AbiorApi,
    cap: CapituloDto,
): Response<PaginatedResponse<HojaArtefaDto>> = api.getHojasByCapitulo(cap.id)
