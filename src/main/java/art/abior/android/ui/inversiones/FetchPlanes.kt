/*
 * Suspend wrapper returning the result of getPlanes on the shared ApiClient.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient

internal suspend fun fetchPlanes() = ApiClient.api.getPlanes()
