/*
 * Refresh reply: an access token, plus refresh, which is null when the JSON omits it.
 */
package art.abior.android.data.model

data class RefreshResponse(val access: String, val refresh: String? = null)
