/*
 * Turns an item-to-key function into a lookup by list index.
 */
package art.abior.android.ui.shared

private class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
