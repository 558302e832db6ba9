package art.abior.android.ui.social

import art.abior.android.data.local.DraftStore

/** Borra el borrador de publicación al publicar. */
internal suspend fun clearPublicacionDraftAfterPublish(store: DraftStore) {
    // Same key as saving, so a published post never reloads as a stale draft.
    store.clearDraft("publicacion")
}
