package art.abior.android.ui.credacs

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * Zeroes the DEK held in [dekState] when the composable leaves composition.
 */
internal class DekWipeEffect(
    private val dekState: MutableState<ByteArray?>,
) : DisposableEffectResult {
    /**
     * Overwrites the key bytes in place so they don't outlive the screen; the state keeps the
     * zeroed array.
     */
    override fun dispose() {
        dekState.value?.fill(0)
    }
}
