/*
 * Binds an index to a move-left callback as a no-argument action.
 */
package art.abior.android.ui.social

internal class MoveLeftAction(
    private val onMoveLeft: (Int) -> Unit,
    private val idx: Int,
) : () -> Unit {
    override fun invoke() {
        onMoveLeft(idx)
    }
}
