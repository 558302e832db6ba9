/*
 * Patches only the alias field of the logo object whose path is built from id.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

suspend fun patchLogoAliasRequest(
    api: AbiorApi,
    id: String,
    newName: String
): Response<Map<String, Any>> =
    api.patchGenericObject("marketing/logos-marca/$id/", mapOf("alias" to newName))
