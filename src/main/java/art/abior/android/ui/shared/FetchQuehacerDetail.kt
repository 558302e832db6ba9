/*
 * Passes the quehacer id straight to the given api's detail request.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.AbiorApi

internal suspend fun fetchQuehacerDetail(api: AbiorApi, quehacerId: String) = api.getQuehacerDetail(quehacerId)
