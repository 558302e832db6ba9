package art.abior.android.ui.marketing.estudios

/**
 * Reads a field of a raw JSON map as text; a missing or null value gives fallback.
 */
internal fun getFieldS(m: Map<String, Any?>, key: String, fallback: String = ""): String =
    m[key]?.toString() ?: fallback
