/*
 * File-private copy of the getPlanes wrapper, callable only within this file.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient

private suspend fun fetchPlanesEdit() = ApiClient.api.getPlanes()
