/*
 * Suspend wrapper that forwards the request body unchanged to the shared ApiClient.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient

internal suspend fun createAsignacionRondaCaso(body: Map<String, Any?>) =
    ApiClient.api.createAsignacionRondaCaso(body)
