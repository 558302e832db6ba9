package art.abior.android.ui.credacs

import androidx.compose.runtime.DisposableEffectResult

import art.abior.android.data.CredacSession

// Removes the lock listener from [CredacSession] when the DisposableEffect is disposed.
// Removes the same listener instance that was registered, so it must be the identical lambda.
internal class LockListenerDisposable(private val listener: () -> Unit) :
    DisposableEffectResult {
    /**
     * Runs when the owning effect leaves composition or its keys change, so the listener
     * registered for this effect is unregistered once.
     */
    override fun dispose() {
        CredacSession.removeLockListener(listener)
    }
}
