/*
 * Suspending lookup of one manual's chapters, delegating straight to the given API.
 */
package art.abior.android.ui.soporte

import art.abior.android.data.api.AbiorApi

internal suspend fun fetchCapitulos(api: AbiorApi, manualId: String) = api.getCapitulosByManual(manualId)
