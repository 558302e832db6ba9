/*
 * Holds one access request for a credac, mapped by Gson from JSON, with snake_case keys bound to
 * camelCase properties through @SerializedName. Only id, credac, requester and status have no
 * default, so every other field, including the requester details and the resolution fields, may be
 * left out when an instance is built in Kotlin.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Text fields default to an empty string rather than null, and blockFutureRequests defaults to
 * false.
 */
data class CredacAccessRequestDto(
    val id: String,
    val credac: String,
    @SerializedName("credac_alias") val credacAlias: String? = null,
    @SerializedName("credac_tipo_acceso") val credacTipoAcceso: String? = null,
    val emprendimiento: String? = null,
    val requester: String,
    @SerializedName("requester_user_id") val requesterUserId: String? = null,
    @SerializedName("requester_user_email") val requesterUserEmail: String? = null,
    @SerializedName("requester_user_first_name") val requesterUserFirstName: String? = null,
    @SerializedName("requester_user_last_name") val requesterUserLastName: String? = null,
    val message: String? = "",
    val status: String,
    @SerializedName("resolved_by") val resolvedBy: String? = null,
    @SerializedName("resolved_at") val resolvedAt: String? = null,
    @SerializedName("rejection_message") val rejectionMessage: String? = "",
    @SerializedName("block_future_requests") val blockFutureRequests: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
