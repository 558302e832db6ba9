/*
 * Fetches a sheet through the shared ApiClient using the id held in Compose state, and a null id
 * throws before any request.
 */
package art.abior.android.ui.soporte

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient

internal suspend fun fetchHojaArtefa(currentHojaIdDelegate: MutableState<String?>) =
    ApiClient.api.getHojaArtefa(currentHojaIdDelegate.value!!)
