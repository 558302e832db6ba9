/*
 * Carries a curso grant request mapped from JSON by Gson: credac, curso and requester references,
 * a status string, and optional display names, email and timestamps left as unparsed strings.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Unannotated properties use their own names as JSON keys.
 */
data class PendingCursoGrantDto(
    val id: String,
    val credac: String,
    @SerializedName("credac_alias") val credacAlias: String? = null,
    val curso: String,
    @SerializedName("curso_name") val cursoName: String? = null,
    val requester: String,
    @SerializedName("requester_user_email") val requesterUserEmail: String? = null,
    @SerializedName("requester_user_first_name") val requesterUserFirstName: String? = null,
    @SerializedName("requester_user_last_name") val requesterUserLastName: String? = null,
    val status: String,
    @SerializedName("resolved_by") val resolvedBy: String? = null,
    @SerializedName("resolved_at") val resolvedAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
