/*
 * Deletes one object through the shared API client at path endpoint/objId/.
 */
package art.abior.android.ui.main

import art.abior.android.data.api.ApiClient

import retrofit2.Response

private suspend fun deleteObject(endpoint: String, objId: String): Response<Unit> =
    ApiClient.api.deleteGenericObject("$endpoint/$objId/")
