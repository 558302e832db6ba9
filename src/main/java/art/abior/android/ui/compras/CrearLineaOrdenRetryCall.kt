/*
 * Makes one createOrdenLinea call with the given body, the same call crearLineaOrdenCall makes.
 */
package art.abior.android.ui.compras

import art.abior.android.data.api.AbiorApi

internal suspend fun crearLineaOrdenRetryCall(
    api: AbiorApi,
    body: Map<String, Any>,
) = api.createOrdenLinea(body)
