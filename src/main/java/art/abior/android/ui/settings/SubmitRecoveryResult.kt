package art.abior.android.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import art.abior.android.data.e2ee.AciffFile
import art.abior.android.data.e2ee.RecoveryFlow

/**
 * Runs [RecoveryFlow] for the current recovery form. Only the secret that
 * belongs to the selected mode is passed on, and the new passphrase only
 * when a rotation was requested.
 */
internal suspend fun submitRecoveryResult(
    context: Context,
    aciff: AciffFile.AciffData,
    wantsRotate: Boolean,
    recoveryMode: MutableState<RecoveryFlow.Mode>,
    recoveryPassphrase: MutableState<String>,
    recoveryWordsInput: MutableState<String>,
    recoveryNewPassphrase: MutableState<String>,
): RecoveryFlow.Result =
    RecoveryFlow.run(
        context,
        RecoveryFlow.Input(
            aciff,
            recoveryMode.value,
            if (recoveryMode.value == RecoveryFlow.Mode.PASSPHRASE) recoveryPassphrase.value else null,
            if (recoveryMode.value == RecoveryFlow.Mode.RECOVERY_WORDS) recoveryWordsInput.value else null,
            if (wantsRotate) recoveryNewPassphrase.value else null,
        ),
    )
