package art.abior.android.util

/**
 * Validación de fortaleza de contraseñas.
 *
 * Reglas:
 * - mínimo 12 caracteres
 * - al menos 1 mayúscula
 * - al menos 1 minúscula
 * - al menos 1 dígito
 * - al menos 1 carácter no alfanumérico (símbolo)
 * - no puede ser todo sólo dígitos
 * - no puede contener secuencias triviales (`password`, `12345678`, `qwertyuiop`, `abc123456789`, etc.)
 */
object PasswordPolicy {

    const val MIN_LENGTH = 12

    private val COMMON = setOf(
        "password", "12345678", "qwertyuiop", "abc123456789",
        "contrasena", "abior12345678", "administrador",
    )

    sealed class Result {
        data object Ok : Result()
        data class Invalid(val messages: List<String>) : Result()
    }

    fun validate(value: String): Result {
        val errs = ArrayList<String>()
        if (value.length < MIN_LENGTH) errs += "Mínimo $MIN_LENGTH caracteres"
        if (value.none { it.isUpperCase() }) errs += "Al menos una mayúscula"
        if (value.none { it.isLowerCase() }) errs += "Al menos una minúscula"
        if (value.none { it.isDigit() }) errs += "Al menos un número"
        // Also true for an empty string, so empty input gets this error and the digits-only one
        // below as well, because all() is true on nothing.
        if (value.all { it.isLetterOrDigit() }) errs += "Al menos un símbolo (! @ # $ % …)"
        if (value.all { it.isDigit() }) errs += "No puede ser solo dígitos"
        val lowered = value.lowercase()
        // Case-insensitive substring match, so "MyPassword!2024" is rejected because it contains
        // "password".
        if (COMMON.any { lowered.contains(it) }) errs += "Contiene una secuencia común"
        return if (errs.isEmpty()) Result.Ok else Result.Invalid(errs)
    }

    /** Retorna 0..5 con la fuerza aproximada (longitud + diversidad). */
    fun strength(value: String): Int {
        if (value.isEmpty()) return 0
        var s = 0
        // The six checks can add up to 6; for example "Abcdefghijklmnop1!" is 16+ long with mixed
        // case, a digit and a symbol, so it is capped to 5.
        if (value.length >= 8) s++
        if (value.length >= 12) s++
        if (value.length >= 16) s++
        if (value.any { it.isUpperCase() } && value.any { it.isLowerCase() }) s++
        if (value.any { it.isDigit() }) s++
        if (value.any { !it.isLetterOrDigit() }) s++
        return s.coerceIn(0, 5)
    }
}
