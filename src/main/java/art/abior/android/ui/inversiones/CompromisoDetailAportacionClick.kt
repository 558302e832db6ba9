/*
 * Binds a fixed id to a string callback, exposed as a no-argument function.
 */
package art.abior.android.ui.inversiones

internal class CompromisoDetailAportacionClick(
    private val onAportacionClick: (String) -> Unit,
    private val apId: String,
) : () -> Unit {
    override fun invoke() {
        this.onAportacionClick(apId)
    }
}
