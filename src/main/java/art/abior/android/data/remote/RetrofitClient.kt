/*
 * Reads ApiClient.api on every access instead of keeping its own reference.
 */
package art.abior.android.data.remote

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.api.ApiClient

/** Older name of the API client; it hands out the same instance as ApiClient.api. */
object RetrofitClient {
    val api: AbiorApi get() = ApiClient.api
}
