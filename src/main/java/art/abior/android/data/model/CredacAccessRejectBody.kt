/*
 * The message is optional, and blockFutureRequests defaults to false under the JSON key
 * block_future_requests.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class CredacAccessRejectBody(
    val message: String? = null,
    @SerializedName("block_future_requests")
    val blockFutureRequests: Boolean = false,
)
