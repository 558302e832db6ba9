package art.abior.android.ui.shared

import art.abior.android.data.api.AbiorApi

// ── Rondas de una entidad ─────────────────────────

private suspend fun rondasByEntidadCall(api: AbiorApi, entidadId: String) = api.getRondasByEntidad(entidadId)
