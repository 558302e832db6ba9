/*
 * Fetches the hojas of one capitulo, passing only the CapituloDto's id to getHojasByCapitulo.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CapituloDto
import art.abior.android.data.model.HojaArtefaDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * Suspends until the request completes, so it must be called from a coroutine.
 */
suspend fun artefactoHojasResp(api: AbiorApi, cap: CapituloDto): Response<PaginatedResponse<HojaArtefaDto>> =
    api.getHojasByCapitulo(cap.id)
