/*
 * Suspend helpers that each forward one AbiorApi call and return its result unchanged, with no
 * caching or error handling of their own.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi

suspend fun loadDirectrices(api: AbiorApi, arverId: String) =
    api.getDirectricesByArver(arverId)

suspend fun loadFallas(api: AbiorApi, arverId: String) =
    api.getFallasByArver(arverId)

suspend fun loadPlanes(api: AbiorApi, arverId: String) =
    api.getPlanesByArver(arverId)

suspend fun loadTestVersions(api: AbiorApi, arverId: String) =
    api.getTestVersionsByArver(arverId)

/**
 * Unlike the other helpers, this one takes no arver id.
 */
suspend fun loadUserContext(api: AbiorApi) =
    api.getUserContext()
