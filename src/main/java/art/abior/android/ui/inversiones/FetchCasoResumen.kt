/*
 * Requests the investment summary for casoId from the api passed in.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi

internal suspend fun fetchCasoResumen(api: AbiorApi, casoId: String) =
    api.getCasoInversionResumen(casoId)
