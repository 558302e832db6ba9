package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient

// Lista genérica de una URL, usada para cargar las opciones de un campo FK.
internal suspend fun genericListCall(url: String) = ApiClient.api.getGenericList(url)
