package art.abior.android.ui.desar.ejecutor

/** Reads the per-item key from [items] by index. */
private class ItemKeyLambda(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Index must be within items, or the list access throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
