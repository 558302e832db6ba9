package art.abior.android.data.model

/** Un resultado de busqueda. */
data class SearchResultDto(
    val type: String,
    val id: String,
    val alias: String,
    val snippet: String? = null
)
