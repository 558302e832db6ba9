/*
 * Turns a per-item key function into a key lookup by list index.
 */
package art.abior.android.ui.finanzas

internal fun <T> itemKeyAt(key: (T) -> Any, items: List<T>): (Int) -> Any =
    { index -> key(items[index]) }
