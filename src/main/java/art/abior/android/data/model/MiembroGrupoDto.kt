/*
 * Holds one group member record read from JSON, with @SerializedName mapping snake_case keys onto
 * camelCase properties.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * gafeteId, displayName, rol and rolDisplay have no defaults. userId, email and avatarUrl are
 * nullable and default to null.
 */
data class MiembroGrupoDto(
    @SerializedName("gafete_id") val gafeteId: String,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("display_name") val displayName: String,
    val email: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    val rol: String,
    @SerializedName("rol_display") val rolDisplay: String,
)
