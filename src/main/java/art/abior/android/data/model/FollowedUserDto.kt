/*
 * A followed user decoded by Gson; the empty-string name defaults apply only when it is
 * constructed from Kotlin.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class FollowedUserDto(
    val id: String,
    val email: String,

    @SerializedName("nombre")
    val nombre: String = "",

    @SerializedName("apellidos")
    val apellidos: String = "",

    val initials: String = "",
)
