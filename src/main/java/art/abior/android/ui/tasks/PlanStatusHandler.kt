package art.abior.android.ui.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Status-pill change handler for a plan: writes the new status on the IO
// dispatcher and maps the response to the pill's error text.
internal fun planStatusHandler(planId: String): suspend (String) -> String? =
    { newStatus ->
        withContext(Dispatchers.IO) { updatePlanStatusRequest(planId, newStatus) }.toStatusPillError()
    }
