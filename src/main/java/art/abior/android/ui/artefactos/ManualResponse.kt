/*
 * Fetches a manual as an untyped map by interpolating manualId into the artefa/manuales/ path.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

internal suspend fun manualResponse(api: AbiorApi, manualId: String): Response<Map<String, Any>> =
    api.getGenericObject("artefa/manuales/$manualId/")
