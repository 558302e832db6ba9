/*
 * A DisposableEffectResult whose dispose does nothing, for effects with no cleanup.
 */
package art.abior.android.ui.credacs

import androidx.compose.runtime.DisposableEffectResult

class EmptyDisposableEffectResult : DisposableEffectResult {
    override fun dispose() {
        // Nothing to dispose
    }
}
