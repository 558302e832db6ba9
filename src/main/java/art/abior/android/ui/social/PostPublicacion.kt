package art.abior.android.ui.social

import art.abior.android.data.api.ApiClient
import okhttp3.MultipartBody
import okhttp3.RequestBody

/** POST multipart de la publicación con campos de texto y partes. */
internal suspend fun postPublicacion(
    url: String,
    textPartsMap: Map<String, RequestBody>,
    parts: List<MultipartBody.Part>
) = ApiClient.api.postMultipartByUrl(url, textPartsMap, parts)
