package art.abior.android.util

/**
 * Helpers de presentación para usuarios/socios.
 *
 * Centraliza la lógica "cómo se ve un nombre" y "cuáles son las iniciales".
 */
object UserDisplay {

    /**
     * Display name claro: concatena nombre + apellidos con un espacio.
     *
     * Si nombre y apellidos están vacíos, cae al email y después al
     * fallback.
     */
    fun displayName(
        nombre: String? = null,
        apellidos: String? = null,
        email: String? = null,
        fallback: String? = null,
    ): String {
        val n = nombre?.trim().orEmpty()
        val a = apellidos?.trim().orEmpty()
        // The return inside let exits displayName itself, so email and fallback are only reached
        // when both name parts are blank.
        listOf(n, a).filter { it.isNotEmpty() }.takeIf { it.isNotEmpty() }
            ?.let { return it.joinToString(" ") }
        // Email is returned trimmed but otherwise as given.
        email?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        // This can return "" when every input is null or blank.
        return fallback?.trim().orEmpty()
    }

    /**
     * Iniciales del nombre para avatares.
     *
     * Reglas:
     *  - Una palabra → sus primeros [maxChars] caracteres.
     *  - Dos o más palabras → primera letra de cada una de las primeras
     *    [maxChars] palabras.
     *  - Resultado en uppercase.
     *  - Vacío o whitespace → string vacío (caller decide el placeholder).
     */
    fun initials(value: String, maxChars: Int = 2): String {
        val trimmed = value.trim()
        if (trimmed.isEmpty()) return ""
        // Splitting on runs of whitespace keeps tabs and double spaces from producing empty
        // tokens.
        val tokens = trimmed.split(Regex("\\s+")).filter { it.isNotEmpty() }
        return when (tokens.size) {
            0 -> ""
            1 -> tokens.first().take(maxChars).uppercase()
            else -> tokens.take(maxChars).map { it.first() }.joinToString("").uppercase()
        }
    }
}
