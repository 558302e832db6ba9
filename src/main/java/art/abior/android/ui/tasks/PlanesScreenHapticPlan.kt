package art.abior.android.ui.tasks

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/**
 * Long-press action for a plan: gives haptic feedback and opens the status picker
 * for that plan.
 */
internal fun longPressPlanAction(
    haptic: HapticFeedback,
    plan: PlanItem,
    statusPickerItem: MutableState<PlanItem?>,
): () -> Unit = {
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)

    statusPickerItem.value = plan
}
