/*
 * Pairs two optional strings, both null unless given, with no JSON key renaming.
 */
package art.abior.android.data.model

data class InversionesScopeDto(
    val entidad: String? = null,
    val emprendimiento: String? = null
)
