package art.abior.android.ui.shared

/** Parsea números que pueden venir como Number o String del backend */
fun Any?.asDouble(default: Double = 0.0): Double = when (this) {
    is Number -> this.toDouble()
    is String -> this.toDoubleOrNull() ?: default
    else -> default
}

/**
 * A Number is truncated toward zero, so 3.9 gives 3. A String must be an integer literal: "3.9"
 * fails toLongOrNull and returns the default.
 */
fun Any?.asLong(default: Long = 0L): Long = when (this) {
    is Number -> this.toLong()
    is String -> this.toLongOrNull() ?: default
    else -> default
}

/**
 * Long values outside the Int range wrap instead of clamping: 4294967297L gives 1.
 */
fun Any?.asInt(default: Int = 0): Int = when (this) {
    is Number -> this.toInt()
    is String -> this.toIntOrNull() ?: default
    else -> default
}
