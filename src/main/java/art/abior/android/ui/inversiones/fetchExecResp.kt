/*
 * Asks the API to execute a transaction by id, returning the Retrofit response unchecked.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi

suspend fun fetchExecResp(api: AbiorApi, txId: String): retrofit2.Response<Map<String, Any?>> =
    api.ejecutarTransaccionAccion(txId)
