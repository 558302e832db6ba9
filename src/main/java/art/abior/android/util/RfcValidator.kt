package art.abior.android.util

/**
 * Validador de RFC (Registro Federal de Contribuyentes) mexicano.
 *
 * Reglas:
 *  - Persona moral: 3 letras + 6 números + 3 caracteres homoclave
 *  - Persona física: 4 letras + 6 números + 3 caracteres homoclave
 *  - Letras: A-Z + Ñ + & (los símbolos & NO se usan en homoclave)
 *  - Total: 12 (PM) o 13 (PF)
 *
 * Esto NO valida que el RFC realmente exista en SAT — solo formato.
 */
object RfcValidator {
    // Personas morales: 3 letras + 6 dígitos fecha + 3 homoclave (A-Z0-9).
    private val REGEX_PM = Regex("^[A-ZÑ&]{3}[0-9]{6}[A-Z0-9]{3}$")

    // Personas físicas: 4 letras + 6 dígitos fecha + 3 homoclave (A-Z0-9).
    private val REGEX_PF = Regex("^[A-ZÑ&]{4}[0-9]{6}[A-Z0-9]{3}$")

    /** Normaliza input: trim + uppercase. NO cambia caracteres. */
    fun normalize(value: String): String = value.trim().uppercase()

    /**
     * Retorna true si el RFC tiene formato válido. Vacío NO es válido.
     */
    fun isValid(value: String): Boolean {
        // A blank value is invalid here, while validate() accepts it.
        if (value.isBlank()) return false
        val v = normalize(value)
        // The two patterns differ in length (12 vs 13), so at most one can match.
        return REGEX_PM.matches(v) || REGEX_PF.matches(v)
    }

    /**
     * Valida y devuelve el mensaje de error, o null si todo bien.
     * Normaliza el input con [normalize] antes de validar.
     */
    fun validate(value: String): String? {
        // Blank gives null (no error) here, while isValid() says false, so callers must enforce
        // required fields themselves.
        if (value.isBlank()) return null // no validamos vacíos; quien llama decide si es requerido
        val v = normalize(value)
        if (REGEX_PM.matches(v) || REGEX_PF.matches(v)) return null
        return "RFC invalido. Formato: 3-4 letras + 6 digitos + 3 caracteres."
    }

    /** Devuelve "PM" | "PF" | null si el formato no es válido. */
    fun tipoPersona(value: String): String? {
        // There is no blank check; blank or malformed input matches neither pattern and yields
        // null.
        val v = normalize(value)
        return when {
            // PM is checked first, though with exclusive lengths the order does not change the
            // result.
            REGEX_PM.matches(v) -> "PM"
            REGEX_PF.matches(v) -> "PF"
            else -> null
        }
    }
}
