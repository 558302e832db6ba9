/*
 * One entity option with id and alias, plus a tipo that may be null.
 */
package art.abior.android.data.model

data class InversionesEntidadOpcionDto(
    val id: String,
    val alias: String,
    val tipo: String? = null,
)
