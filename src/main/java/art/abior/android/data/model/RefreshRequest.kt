/*
 * Request body carrying the refresh token, serialized under the JSON key refresh.
 */
package art.abior.android.data.model

data class RefreshRequest(val refresh: String)
