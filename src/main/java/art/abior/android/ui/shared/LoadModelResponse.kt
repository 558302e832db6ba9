package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient

import retrofit2.Response

/**
 * Four types have dedicated calls; others go through their endpoint ([modelEndpoint]), the one
 * their form's fields are read from.
 */
suspend fun loadModelResponse(
    modelType: String,
    id: String
): Response<out Map<String, Any?>>? {
    val api = ApiClient.api
    return when (modelType) {
        "entidad" -> api.getEntidad(id)
        "arver" -> api.getArverMap(id)
        "artefacto" -> api.getArtefacto(id)
        "emprendimiento" -> api.getEmprendimiento(id)
        else -> {
            // Other model types use the generic endpoint of their model key
            val basePath = modelEndpoint(modelType)
            // Builds the path with a trailing slash, so "x" and id "5" give "x/5/".
            api.getGenericObject("$basePath/$id/")
        }
    }
}
