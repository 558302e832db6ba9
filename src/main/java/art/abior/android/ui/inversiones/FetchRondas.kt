/*
 * File-private wrapper passing eid to getRondasByEntidad on the shared ApiClient.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient

private suspend fun fetchRondas(eid: String) = ApiClient.api.getRondasByEntidad(eid)
