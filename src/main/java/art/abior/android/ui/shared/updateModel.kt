package art.abior.android.ui.shared

internal suspend fun updateModel(modelType: String, objectId: String, body: Map<String, Any?>): retrofit2.Response<out Map<String, Any?>>? = with(art.abior.android.data.api.ApiClient) {
    // Null values are kept (a blank FK is sent as null); the typed endpoints declare non-null values.
    @Suppress("UNCHECKED_CAST") val body = body as Map<String, Any>
    when (modelType) {
        "entidad" -> api.updateEntidad(objectId, body)
        "arver" -> api.updateArver(objectId, body)
        "artefacto" -> api.updateArtefacto(objectId, body)
        "emprendimiento" -> api.updateEmprendimiento(objectId, body)
        else -> {
            // Other types are patched through the endpoint their form's fields are read from.
            val path = modelEndpoint(modelType)
            api.patchGenericObject("$path/$objectId/", body)
        }
    }
}
