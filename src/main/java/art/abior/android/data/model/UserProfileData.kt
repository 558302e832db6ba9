/*
 * Holds optional profile fields mapped from JSON through Gson. Every field is nullable and
 * defaults to null.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class UserProfileData(
    @SerializedName("birth_date")
    val birthDate: String? = null,
    val bio: String? = null,
    val locacion: String? = null,
    val descripcion: String? = null,
    @SerializedName("telegram_id")
    val telegramId: Int? = null
)
