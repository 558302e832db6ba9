/*
 * Sends an order-line body map to createOrdenLinea on the AbiorApi the caller supplies.
 */
package art.abior.android.ui.compras

import art.abior.android.data.api.AbiorApi

internal suspend fun crearLineaOrdenCall(api: AbiorApi, body: Map<String, Any>) =
    api.createOrdenLinea(body)
