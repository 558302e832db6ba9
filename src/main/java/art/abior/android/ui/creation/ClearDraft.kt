package art.abior.android.ui.creation

import art.abior.android.data.local.DraftStore

/**
 * Callers continue as if the draft were gone, even when clearing fails.
 */
internal suspend fun clearDraft(
    draftStore: DraftStore,
    draftKey: String
) {
    try {
        draftStore.clearDraft(draftKey)
    } catch (_: Exception) {
        // Failing to clear the draft is silently ignored
    }
}
