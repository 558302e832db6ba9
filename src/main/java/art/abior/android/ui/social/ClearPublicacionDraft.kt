package art.abior.android.ui.social

import art.abior.android.data.local.DraftStore

/** Borra el borrador de publicación. */
internal suspend fun clearPublicacionDraft(store: DraftStore) {
    // Uses the same "publicacion" key as saving, so this removes exactly that stored draft.
    store.clearDraft("publicacion")
}
