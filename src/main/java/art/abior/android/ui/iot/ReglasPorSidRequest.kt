/*
 * Lists rules by passing sid as the sensor filter, returning the response unchanged.
 */
package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient

internal suspend fun reglasPorSidRequest(sid: String) = ApiClient.api.listReglas(sensor = sid)
