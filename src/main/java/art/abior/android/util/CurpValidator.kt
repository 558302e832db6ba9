package art.abior.android.util

/**
 * Validador de CURP (Clave Única de Registro de Población mexicana).
 *
 *  Esta implementación valida:
 *    1. Largo = 18 caracteres.
 *    2. Formato regex básico (letras/dígitos esperados).
 *    3. Sin caracteres acentuados permitidos (sólo A-Z).
 *
 *  NOTA: el dígito verificador NO se valida aquí.
 */
object CurpValidator {

    /**
     * The 11th character must be H, M, N or X; the 17th may be a letter or a digit; the last must
     * be a digit.
     */
    private val REGEX_CURP = Regex(
        "^[A-Z][A-Z][A-Z][A-Z][0-9]{6}[HMNX][A-Z]{5}[A-Z0-9][0-9]$"
    )

    /**
     * Input is uppercased after trimming, so "abcd..." in lowercase validates the same as
     * uppercase.
     */
    fun normalize(value: String): String = value.trim().uppercase()

    fun isValid(value: String): Boolean {
        if (value.isBlank()) return false
        val v = normalize(value)
        return REGEX_CURP.matches(v)
    }

    /**
     * Devuelve null si el valor está vacío o la CURP es válida, o un mensaje
     * de error en español.
     */
    fun validate(value: String): String? {
        // An empty or blank value returns null (no error), unlike isValid, which returns false.
        if (value.isBlank()) return null
        val v = normalize(value)
        return if (REGEX_CURP.matches(v)) null
        else "CURP invalido. Debe tener 18 caracteres con formato del RENAPO."
    }
}
