/*
 * Holds one blog tag with its alias, slug and nullable blog value.
 */
package art.abior.android.data.model

data class EtiquetaBlogDto(
    val id: String,
    val alias: String = "",
    val slug: String = "",
    val blog: String? = null
)
