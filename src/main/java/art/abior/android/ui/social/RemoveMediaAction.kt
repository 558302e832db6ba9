/*
 * Binds an index to a remove callback, calling onRemove(idx) when invoked.
 */
package art.abior.android.ui.social

internal class RemoveMediaAction(
    private val onRemove: (Int) -> Unit,
    private val idx: Int,
) : () -> Unit {
    override fun invoke() {
        onRemove(idx)
    }
}
