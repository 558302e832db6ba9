package art.abior.android.util

/**
 * Validador de Código Postal mexicano.
 *
 * Reglas:
 *  - Exactamente 5 dígitos numéricos.
 *  - Acepta cualquier valor 00000-99999 (no valida existencia ni región por
 *    estado).
 */
object CodigoPostalMxValidator {

    private val REGEX_CP = Regex("^[0-9]{5}$")

    fun isValid(value: String): Boolean {
        // A blank value is never a valid postal code, but validate treats it as "no error" so that
        // optional fields pass.
        if (value.isBlank()) return false
        return REGEX_CP.matches(value.trim())
    }

    fun validate(value: String): String? {
        if (value.isBlank()) return null
        // Surrounding spaces are trimmed before matching, so " 01000 " is accepted; interior
        // spaces fail.
        return if (REGEX_CP.matches(value.trim())) null
        else "Codigo postal invalido. Debe ser 5 digitos."
    }
}
