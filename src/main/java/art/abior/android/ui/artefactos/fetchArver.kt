/*
 * Fetches one arver by id; the caller must check the HTTP status itself.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.ArverDto
import retrofit2.Response

internal suspend fun fetchArver(api: AbiorApi, arverId: String): Response<ArverDto> {
    return api.getArver(arverId)
}
