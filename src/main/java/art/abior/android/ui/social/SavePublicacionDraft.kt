package art.abior.android.ui.social

import art.abior.android.data.local.DraftStore

/** Guarda los valores del borrador de publicación. */
internal suspend fun savePublicacionDraft(store: DraftStore, values: Map<String, String>) {
    // The key "publicacion" must match the load and clear calls, or those calls miss this draft.
    store.saveDraft("publicacion", values, emptyMap())
}
