package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import retrofit2.Response

/** Fetches the list of entidades. */
suspend fun fetchEntidades(): Response<List<Map<String, Any>>> =
    ApiClient.api.getEntidades()
