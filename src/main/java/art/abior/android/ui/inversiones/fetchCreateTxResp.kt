/*
 * Passes the create body as-is to createTransaccionAccion and returns its Retrofit response
 * unchecked.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi

suspend fun fetchCreateTxResp(api: AbiorApi, createBody: Map<String, Any>): retrofit2.Response<Map<String, Any?>> =
    api.createTransaccionAccion(createBody)
