package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Entrada de la lista de grants de gafetes.
 *
 * **No contiene el DEK cifrado.**
 */
data class CredacGrantEntryDto(
    @SerializedName("gafete_id")
    val gafeteId: String,
    @SerializedName("gafete_alias")
    val gafeteAlias: String? = null,
    @SerializedName("user_email")
    val userEmail: String? = null,
    @SerializedName("user_first_name")
    val userFirstName: String? = null,
    @SerializedName("user_last_name")
    val userLastName: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("granted_by_curso_id")
    val grantedByCursoId: String? = null,
)
