/*
 * Builds a multipart logo upload from form state, sending each text field as a plain-text part
 * together with the image part in one request.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun uploadLogoMarca(api: art.abior.android.data.api.AbiorApi, objectId: String, imgPart: okhttp3.MultipartBody.Part, newLogoAlias: MutableState<String>, newLogoTipo: MutableState<String>, selectedEmpId: MutableState<String>): retrofit2.Response<Map<String, Any?>> {
    // These arguments are positional, so their order must match the API method's parameters; only
    // the alias is trimmed, the rest are sent as they stand.
    return api.uploadLogoMarca(
        newLogoAlias.value.trim().toRequestBody("text/plain".toMediaType()),
        newLogoTipo.value.toRequestBody("text/plain".toMediaType()),
        objectId.toRequestBody("text/plain".toMediaType()),
        selectedEmpId.value.toRequestBody("text/plain".toMediaType()),
        imgPart
    )
}
