/*
 * Request body for an IoT dispatch that carries an optional payload override.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class DispatchIotBody(
    @SerializedName("override_payload") val overridePayload: Map<String, Any>? = null,
)
