/*
 * Lists rules by passing aid as the actuadorObjetivo filter, returning the response unchanged.
 */
package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient

internal suspend fun reglasPorAidRequest(aid: String) = ApiClient.api.listReglas(actuadorObjetivo = aid)
