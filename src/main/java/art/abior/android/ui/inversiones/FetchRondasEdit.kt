/*
 * Makes the same getRondasByEntidad call as a separate file-private wrapper.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient

private suspend fun fetchRondasEdit(eid: String) = ApiClient.api.getRondasByEntidad(eid)
