package art.abior.android.ui.desar.ejecutor

/** Returns null for every item. */
private object NullItemKey : (Any?) -> Any? {
    /**
     * A null key here means no explicit key is supplied per item.
     */
    override fun invoke(item: Any?): Any? = null
}
