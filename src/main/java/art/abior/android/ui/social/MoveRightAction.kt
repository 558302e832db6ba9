/*
 * Binds an index to a move-right callback as a no-argument action.
 */
package art.abior.android.ui.social

internal class MoveRightAction(
    private val onMoveRight: (Int) -> Unit,
    private val idx: Int,
) : () -> Unit {
    override fun invoke() {
        onMoveRight(idx)
    }
}
