/*
 * Orders transaction maps newest first by comparing their date strings as text.
 */
package art.abior.android.ui.inversiones

/**
 * Orden desc por fecha_transaccion (o created_at).
 */
private class TransaccionFechaDescComparator<T : Map<String, Any?>> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Reading b into ta reverses the order; a missing or non-string date becomes empty and
        // sorts last.
        val ta = (b["fecha_transaccion"] as? String) ?: (b["created_at"] as? String) ?: ""
        val tb = (a["fecha_transaccion"] as? String) ?: (a["created_at"] as? String) ?: ""
        return compareValues(ta, tb)
    }
}
