/*
 * Passes an order body map to createOrden on the supplied api and returns its result.
 */
package art.abior.android.ui.compras

import art.abior.android.data.api.AbiorApi

internal suspend fun crearOrdenCall(api: AbiorApi, body: Map<String, Any>) =
    api.createOrden(body)
