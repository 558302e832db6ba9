/*
 * A function object that returns a null key for any item.
 */
package art.abior.android.ui.shared

private object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
