package art.abior.android.ui.social

import art.abior.android.data.api.ApiClient

/** Busca artefactos sin texto de búsqueda. */
internal suspend fun searchArtefactos() = ApiClient.api.searchArtefactos("")
