package art.abior.android.ui.shared

import art.abior.android.data.api.AbiorApi

// Socios de una entidad.
private suspend fun sociosByEntidadCall(api: AbiorApi, entidadId: String) = api.getSociosByEntidad(entidadId)
