/*
 * Submits form data to a URL as a multipart POST, a PATCH or a plain POST, depending on whether
 * files are attached and a target id is given. Attached files are read fully into memory through
 * the content resolver before the request is sent.
 */
package art.abior.android.ui.shared

import android.content.Context
import android.net.Uri
import art.abior.android.data.api.AbiorApi
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

internal suspend fun submitResp(
    fileEntries: List<Map.Entry<String, Any?>>,
    targetId: String?,
    body: Map<String, Any>,
    api: AbiorApi,
    url: String,
    context: Context
): Response<Map<String, Any>> {
    // New records with attached files are sent as multipart; existing ones are patched
    return if (fileEntries.isNotEmpty() && targetId == null) {
        // Each field becomes a text/plain part, and a null value is sent as empty text.
        val dataParts = body.mapValues { (_, v) ->
            (v?.toString() ?: "").toRequestBody("text/plain".toMediaTypeOrNull())
        }
        val fileParts = fileEntries.map { (key, uriValue) ->
            val uri = uriValue as Uri
            val resolver = context.contentResolver
            // If the stream cannot be opened, the part carries an empty file instead of failing.
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: byteArrayOf()
            val mime = resolver.getType(uri) ?: "application/octet-stream"
            // Uses "upload" as the file name when the URI has no last path segment.
            val filename = uri.lastPathSegment?.substringAfterLast('/') ?: "upload"
            MultipartBody.Part.createFormData(
                key, filename, bytes.toRequestBody(mime.toMediaTypeOrNull())
            )
        }
        api.postMultipartByUrl(url, dataParts, fileParts)
    } else if (targetId != null) {
        // When targetId is set, any file entries are dropped.
        api.patchByUrl(url, body)
    } else {
        api.postByUrl(url, body)
    }
}
