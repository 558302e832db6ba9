/*
 * Fetches a manual as a generic object, so id m1 requests artefa/manuales/m1/.
 */
package art.abior.android.ui.soporte

import art.abior.android.data.api.AbiorApi

internal suspend fun fetchManualGeneric(api: AbiorApi, manualId: String) =
    api.getGenericObject("artefa/manuales/$manualId/")
