/*
 * Updates one quehacer's status by sending {"status": newStatus}, and returns the response without
 * checking whether it succeeded.
 */
package art.abior.android.ui.shared

internal suspend fun patchQuehacerStatus(id: String, newStatus: String): retrofit2.Response<art.abior.android.data.model.QuehacerDto> {
    val api = art.abior.android.data.api.ApiClient.api
    return api.updateQuehacerStatus(id, mapOf("status" to newStatus))
}
