package art.abior.android.ui.creation

import art.abior.android.data.local.DraftStore

/**
 * The third argument is always an empty map, so only the text fields are saved.
 */
internal suspend fun saveDraftSnapshot(
    draftStore: DraftStore,
    draftKey: String,
    snapshot: Map<String, String>
) {
    try {
        draftStore.saveDraft(draftKey, snapshot, mapOf())
    } catch (_: Exception) {
        // Failing to persist the draft is silently ignored
    }
}
