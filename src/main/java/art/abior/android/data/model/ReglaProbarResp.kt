/*
 * Holds the Gson-parsed reply to a rule test; only ok is non-null, and any nullable field missing
 * from the JSON comes out null.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps each snake_case JSON key to its camelCase property.
 */
data class ReglaProbarResp(
    val ok: Boolean,
    @SerializedName("dry_run") val dryRun: Boolean? = null,
    @SerializedName("valor_evaluado") val valorEvaluado: Double? = null,
    @SerializedName("cumple_condicion") val cumpleCondicion: Boolean? = null,
    @SerializedName("en_cooldown") val enCooldown: Boolean? = null,
    @SerializedName("en_histeresis") val enHisteresis: Boolean? = null,
    @SerializedName("se_dispararia") val seDispararia: Boolean? = null,
    val estado: String? = null,
    val error: String? = null,
)
