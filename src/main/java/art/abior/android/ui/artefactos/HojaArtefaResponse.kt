/*
 * Passes hojaId to the API and returns the raw Response, so callers must check its status.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.HojaArtefaDto
import retrofit2.Response

internal suspend fun hojaArtefaResponse(api: AbiorApi, hojaId: String): Response<HojaArtefaDto> =
    api.getHojaArtefa(hojaId)
