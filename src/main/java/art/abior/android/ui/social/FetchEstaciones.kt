package art.abior.android.ui.social

import art.abior.android.data.api.ApiClient

/** Obtiene las estaciones del emprendimiento. */
internal suspend fun fetchEstaciones(emp: String) = ApiClient.api.getEstaciones(emp)
