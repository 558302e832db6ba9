package art.abior.android.ui.social

import art.abior.android.data.api.ApiClient

/** Obtiene la lista de entidades. */
internal suspend fun fetchEntidades() = ApiClient.api.getEntidades()
