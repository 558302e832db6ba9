package art.abior.android.data.model

/** Envelope de respuesta de una busqueda. */
data class SearchResponseDto(
    val results: List<SearchResultDto> = emptyList()
)
