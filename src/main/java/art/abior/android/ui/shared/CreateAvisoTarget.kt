package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import retrofit2.Response

/** Creates the aviso target linking an aviso to its parent object. */
suspend fun createAvisoTarget(
    avisoId: String,
    parentModelName: String,
    parentObjectId: String,
): Response<Map<String, Any?>> =
    ApiClient.api.createAvisoTarget(
        mapOf(
            "aviso" to avisoId,
            "content_type_model" to parentModelName,
            "object_id" to parentObjectId,
        )
    )
