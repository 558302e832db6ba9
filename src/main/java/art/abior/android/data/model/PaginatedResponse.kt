package art.abior.android.data.model

// ── Respuesta paginada genérica ───────────────────────────────────

data class PaginatedResponse<T>(
    val count: Int? = null,
    val next: String?,
    val previous: String?,
    val results: List<T>,
)
