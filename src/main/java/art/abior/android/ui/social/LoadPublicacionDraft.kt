package art.abior.android.ui.social

import art.abior.android.data.local.DraftStore

/** Carga el borrador de publicación guardado. */
internal suspend fun loadPublicacionDraft(store: DraftStore) = store.loadDraft("publicacion")
