/*
 * Requests the quehaceres list from the given api; loadQuehaceres calls it on the IO dispatcher.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.AbiorApi

internal suspend fun fetchQuehaceres(api: AbiorApi) = api.getQuehaceres()
