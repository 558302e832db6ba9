/*
 * Binds a fixed id to a callback, so a parameterless click handler can pass that id on.
 */
package art.abior.android.ui.desar.ejecutor

/** Invokes [onItemClick] with [id]. */
private class OnItemClickAction(
    private val onItemClick: (String) -> Unit,
    private val id: String
) : () -> Unit {
    override fun invoke() {
        onItemClick(id)
    }
}
