/*
 * Lists a manual's capitulos by manualId as one paginated Response; no further pages are requested
 * here.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CapituloDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun manualCapsResponse(
    api: AbiorApi,
    manualId: String,
): Response<PaginatedResponse<CapituloDto>> = api.getCapitulosByManual(manualId)
