package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * A user as listed by accounts/staff-users/ and its search.
 */
data class StaffUserDto(
    val id: String,
    val email: String,
    val nombre: String? = null,
    val apellidos: String? = null,
    @SerializedName("is_active") val isActive: Boolean = true,
    @SerializedName("is_staff") val isStaff: Boolean = false,
    @SerializedName("is_superuser") val isSuperuser: Boolean = false,
)
