package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * The caller's subscription to a blog, with its push and email notice flags.
 */
data class SuscripcionBlogDto(
    val id: String,
    val blog: String,
    @SerializedName("blog_alias") val blogAlias: String? = null,
    @SerializedName("push_enabled") val pushEnabled: Boolean = true,
    @SerializedName("email_enabled") val emailEnabled: Boolean = true,
    @SerializedName("created_at") val createdAt: String? = null,
)
