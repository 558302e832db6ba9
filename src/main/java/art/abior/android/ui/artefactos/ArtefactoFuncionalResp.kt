/*
 * Fetches the functional test versions for the given taId, asking getTestVersionFuncional for a
 * page size of 100.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.TestVersionDto
import retrofit2.Response

/**
 * Only this single page is requested here, and no later pages are fetched.
 */
suspend fun artefactoFuncionalResp(api: AbiorApi, taId: String): Response<PaginatedResponse<TestVersionDto>> =
    api.getTestVersionFuncional(taId, funcional = true, pageSize = 100)
