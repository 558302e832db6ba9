/*
 * Labels an ISO offset timestamp in the device time zone: "hoy" or "ayer" plus the time, otherwise
 * day and month, with the year added for other years.
 */
package art.abior.android.ui.shared

fun formatAbsoluteSavedAt(iso: String?): String {
    if (iso.isNullOrBlank()) return ""
    return try {
        val odt = java.time.OffsetDateTime.parse(iso)
        val zoned = odt.atZoneSameInstant(java.time.ZoneId.systemDefault())
        val now = java.time.ZonedDateTime.now()
        // Dates are compared after zone conversion, so 01:00Z becomes 19:00 of the previous day
        // under UTC-6 and can show as "ayer".
        val sameDay = zoned.toLocalDate() == now.toLocalDate()
        val yesterday = zoned.toLocalDate() == now.toLocalDate().minusDays(1)
        val hh = zoned.format(java.time.format.DateTimeFormatter.ofPattern("HH:mm"))
        when {
            sameDay -> "hoy $hh"
            yesterday -> "ayer $hh"
            zoned.year != now.year -> zoned.format(java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm", java.util.Locale("es", "MX")))
            else -> zoned.format(java.time.format.DateTimeFormatter.ofPattern("dd MMM HH:mm", java.util.Locale("es", "MX")))
        }
    } catch (e: Exception) {
        // Unparseable input falls back to its first 16 characters.
        iso.take(16)
    }
}
