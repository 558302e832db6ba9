/*
 * Sends the new status through the shared ApiClient.api to updateTestVersionStatus, wrapped in a
 * one-entry map under the "status" key.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.ApiClient

internal suspend fun updateTestVersionStatusResponse(testVersionId: String, newStatus: String) =
    ApiClient.api.updateTestVersionStatus(testVersionId, mapOf("status" to newStatus))
