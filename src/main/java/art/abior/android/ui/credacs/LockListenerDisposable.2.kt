package art.abior.android.ui.credacs

import androidx.compose.runtime.DisposableEffectResult

import art.abior.android.data.CredacSession

/**
 * Removes the same listener instance that was registered, so it must be the identical lambda.
 */
class LockListenerDisposable(private val listener: () -> Unit) : DisposableEffectResult {
    override fun dispose() {
        CredacSession.removeLockListener(listener)
    }
}
