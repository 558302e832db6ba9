/*
 * Sends a body linking aviso objectId to object objId of model modelName and returns the raw
 * Retrofit response.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import retrofit2.Response

suspend fun createAvisoTargetRequest(
    objectId: String,
    modelName: String,
    objId: String
): Response<Map<String, Any?>> =
    ApiClient.api.createAvisoTarget(
        mapOf(
            "aviso" to objectId,
            "content_type_model" to modelName,
            "object_id" to objId
        )
    )
