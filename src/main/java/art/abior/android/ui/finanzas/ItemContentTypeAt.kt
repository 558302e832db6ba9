/*
 * Adapts a per-item content-type function into a lookup by list index.
 */
package art.abior.android.ui.finanzas

internal fun <T> itemContentTypeAt(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? =
    { index -> contentType(items[index]) }
