/*
 * Maps a user profile from JSON through Gson. The id and email are required, the names default to
 * empty strings, the staff and superuser flags default to false, and the nested profile may be
 * null.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class UserProfileResponse(
    val id: String,
    val email: String,
    @SerializedName("nombre")
    val nombre: String = "",
    @SerializedName("apellidos")
    val apellidos: String = "",
    @SerializedName("is_staff")
    val isStaff: Boolean = false,
    @SerializedName("is_superuser")
    val isSuperuser: Boolean = false,
    val profile: UserProfileData? = null
)
