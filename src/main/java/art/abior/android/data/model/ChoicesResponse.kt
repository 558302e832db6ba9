package art.abior.android.data.model

/** Wraps a response of the form `{ "results": [{...}, ...] }` */
data class ChoicesResponse<T>(val results: List<T>)
