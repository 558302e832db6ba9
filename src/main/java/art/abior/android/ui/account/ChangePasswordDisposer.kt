/*
 * Acts as the cleanup result of a Compose DisposableEffect: when the effect leaves composition it
 * clears the window's secure flag, then blanks all three password states.
 */
package art.abior.android.ui.account

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class ChangePasswordDisposer(
    private val activity: Activity?,
    private val currentPasswordState: MutableState<String>,
    private val newPasswordState: MutableState<String>,
    private val confirmPasswordState: MutableState<String>
) : DisposableEffectResult {
    override fun dispose() {
        // With a null activity or window this does nothing and only the fields are cleared.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        currentPasswordState.value = ""
        newPasswordState.value = ""
        confirmPasswordState.value = ""
    }
}
