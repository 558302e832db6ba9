/*
 * Turns an item-based content type function into an index-based one.
 */
package art.abior.android.ui.inversiones

private class FkPickerContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
