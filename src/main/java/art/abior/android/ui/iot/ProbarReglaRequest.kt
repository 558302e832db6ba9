/*
 * Tests a rule by sending only its id, returning the response unchanged.
 */
package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ReglaDto

internal suspend fun probarReglaRequest(regla: ReglaDto) = ApiClient.api.probarRegla(regla.id)
