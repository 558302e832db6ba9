package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.ArverDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/** Pide la primera página de ARVERs de un artefacto, de la versión más alta a la más baja (mayor, menor, parche). */
internal suspend fun loadAllArvers(
    api: AbiorApi,
    artefactoId: String,
): Response<PaginatedResponse<ArverDto>> =
    api.getArversByArtefacto(
        artefactoId = artefactoId,
        ordering = "-mayor,-menor,-parche",
    )
