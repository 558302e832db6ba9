package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient

/**
 * AvisoDetailFetch.kt — Utilitario de fetch de detalle de Aviso.
 *
 * Construye la URL del detalle (desar/avisos/{id}/) y la consulta vía getGenericObject().
 */

// ── fetchAvisoDetail — fetch del detalle de un aviso (suspending) ────────────

suspend fun fetchAvisoDetail(avisoId: String) =
    ApiClient.api.getGenericObject("desar/avisos/$avisoId/")
