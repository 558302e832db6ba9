package art.abior.android.ui.iot

/**
 * Display text for an authorization level code, e.g. "solo_lectura" → "Solo lectura".
 */
internal fun nivelLabel(nivel: String): String =
    nivel.replace('_', ' ').replaceFirstChar { it.uppercase() }
