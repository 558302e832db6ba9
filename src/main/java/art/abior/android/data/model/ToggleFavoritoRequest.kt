/*
 * Gson serializes this to JSON with the snake_case keys content_type and object_id.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class ToggleFavoritoRequest(
    @SerializedName("content_type") val contentType: Int,
    @SerializedName("object_id") val objectId: String,
)
