/*
 * Carries a user profile mapped from JSON by Gson: alias, descriptions, priority, active flag,
 * linked marketing profile, and lists of artefacto and arver references with their aliases.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * The "primario" and true defaults take effect when this constructor is called from Kotlin code.
 */
data class PerfilUsuarioArtefaDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = null,
    val desc: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    val emprendimiento: String? = null,
    val prioridad: String? = "primario",
    val activo: Boolean? = true,
    @SerializedName("perfil_marketing") val perfilMarketing: String? = null,
    @SerializedName("perfil_marketing_alias") val perfilMarketingAlias: String? = null,
    val artefacto: List<String>? = null,
    val arver: List<String>? = null,
    @SerializedName("artefacto_aliases") val artefactoAliases: List<String>? = null,
    @SerializedName("arver_aliases") val arverAliases: List<String>? = null,
)
