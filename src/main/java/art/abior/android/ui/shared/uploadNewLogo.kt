/*
 * Reads the picked logo from its content URI, wraps it as a multipart file and uploads it on the
 * IO dispatcher, appending the returned record to the shown list. Outcomes are reported by toast,
 * and both flags are cleared afterward.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun uploadNewLogo(context: android.content.Context, newLogoUri: MutableState<android.net.Uri?>, objectId: String, newLogoAlias: MutableState<String>, newLogoTipo: MutableState<String>, selectedEmpId: MutableState<String>, logosList: MutableState<List<Map<String, Any?>>>, isUploadingLogo: MutableState<Boolean>, showAddLogo: MutableState<Boolean>) {
    try {
        val api = art.abior.android.data.api.ApiClient.api
        val contentResolver = context.contentResolver
        // Either !! throws when no URI is set or no stream opens, and the catch below reports it.
        val inputStream = contentResolver.openInputStream(newLogoUri.value!!)!!
        val imgBytes = inputStream.readBytes()
        inputStream.close()
        val mimeType = contentResolver.getType(newLogoUri.value!!) ?: "image/png"
        // Matching is by substring: image/svg+xml gives svg and image/jpeg gives jpg, while a
        // missing type gives png.
        val ext = when { mimeType.contains("png") -> "png"; mimeType.contains("svg") -> "svg"; mimeType.contains("webp") -> "webp"; else -> "jpg" }
        val imgBody = imgBytes.toRequestBody(mimeType.toMediaType())
        val imgPart = okhttp3.MultipartBody.Part.createFormData("archivo", "logo.$ext", imgBody)
        val resp = withContext(kotlinx.coroutines.Dispatchers.IO) {
            uploadLogoMarca(api, objectId, imgPart, newLogoAlias, newLogoTipo, selectedEmpId)
        }
        if (resp.isSuccessful && resp.body() != null) {
            // Assigning a new list, not mutating the old one, is what changes the state's value.
            logosList.value = logosList.value + resp.body()!!
            android.widget.Toast.makeText(context, "Logo agregado", android.widget.Toast.LENGTH_SHORT).show()
        } else {
            android.widget.Toast.makeText(context, "Error al subir logo", android.widget.Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        android.widget.Toast.makeText(context, "Error: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
    }
    // Runs after success, failure or a caught exception, so the form always closes.
    isUploadingLogo.value = false
    showAddLogo.value = false
}
