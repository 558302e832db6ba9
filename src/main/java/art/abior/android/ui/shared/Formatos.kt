/*
 * Text formatting helpers for amounts, plain numbers and timestamps, all using the es-MX locale
 * for grouping and decimal marks.
 */
package art.abior.android.ui.shared

import java.text.NumberFormat
import java.util.Locale

/** Importe con signo y dos decimales en es-MX, p. ej. 1234.5 → "$1,234.50". */
fun formatMoney(v: Double): String {
    val nf = NumberFormat.getNumberInstance(Locale("es", "MX"))
    // Setting both the minimum and the maximum to 2 gives exactly two decimals every time: 3.0
    // becomes "3.00" and 1234.567 rounds to "1,234.57".
    nf.minimumFractionDigits = 2
    nf.maximumFractionDigits = 2
    return "$" + nf.format(v)
}

/** Número con hasta dos decimales en es-MX, sin ceros de sobra: 2.0 → "2", 2.5 → "2.5". */
fun formatNum(v: Double): String {
    val nf = NumberFormat.getNumberInstance(Locale("es", "MX"))
    nf.maximumFractionDigits = 2
    return nf.format(v)
}

/**
 * Fecha-hora ISO en la zona del dispositivo, p. ej. "19 mar 2026 14:30". Nulo o vacío da "—";
 * un texto que no se puede leer se muestra tal cual.
 */
fun formatDateTime(iso: String?): String {
    if (iso.isNullOrBlank()) return "\u2014"
    return try {
        // parse needs an offset or Z in the text. A value without one throws and falls into the
        // catch, which returns it unchanged.
        java.time.OffsetDateTime.parse(iso)
            .atZoneSameInstant(java.time.ZoneId.systemDefault())
            .format(java.time.format.DateTimeFormatter.ofPattern("d MMM yyyy HH:mm", Locale("es", "MX")))
    } catch (e: Exception) {
        iso
    }
}
