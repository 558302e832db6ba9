/*
 * Passes a recurrence body map to crearRecurrencia and returns its result; it must run in a
 * coroutine.
 */
package art.abior.android.ui.compras

import art.abior.android.data.api.AbiorApi

internal suspend fun crearRecurrenciaCall(api: AbiorApi, body: Map<String, Any>) =
    api.crearRecurrencia(body)
