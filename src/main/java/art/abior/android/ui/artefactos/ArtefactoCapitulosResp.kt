/*
 * Fetches the capitulos that belong to a manual, using only the id of the given ManualDto.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CapituloDto
import art.abior.android.data.model.ManualDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * HTTP errors come back as unsuccessful Response objects rather than as thrown exceptions.
 */
suspend fun artefactoCapitulosResp(api: AbiorApi, man: ManualDto): Response<PaginatedResponse<CapituloDto>> =
    api.getCapitulosByManual(man.id)
