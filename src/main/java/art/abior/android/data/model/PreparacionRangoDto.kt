/*
 * Pairs the desde and hasta strings that bound the dashboard range.
 */
package art.abior.android.data.model

data class PreparacionRangoDto(
    val desde: String,
    val hasta: String
)
