/*
 * Sends the image part to the upload endpoint for the given model type; any other type gets null,
 * which means no upload was attempted rather than a failed request.
 */
package art.abior.android.ui.shared

internal suspend fun uploadImage(modelType: String, objectId: String, part: okhttp3.MultipartBody.Part): retrofit2.Response<Map<String, Any?>>? = with(art.abior.android.data.api.ApiClient) {
    when (modelType) {
        "entidad" -> api.uploadEntidadImage(objectId, part)
        "arver" -> api.uploadArverImage(objectId, part)
        "artefacto" -> api.uploadArtefactoImage(objectId, part)
        "emprendimiento" -> api.uploadEmprendimientoImage(objectId, part)
        else -> null
    }
}
