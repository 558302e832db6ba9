/*
 * Turns form values and picked files into OkHttp request bodies for Retrofit multipart calls: a
 * map for @PartMap text fields, single parts for names that repeat, and file parts.
 */
package art.abior.android.data.api

import android.content.Context
import android.net.Uri
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Builds the parts of a multipart request: plain text fields and files read from a content Uri. */
object MultipartHelpers {

    /** For a @PartMap: each value goes as a text/plain part under its key. */
    fun textParts(fields: Map<String, String>): Map<String, RequestBody> =
        fields.mapValues { (_, v) -> v.toRequestBody("text/plain".toMediaTypeOrNull()) }

    /** A text field that may appear several times under the same name. */
    fun textPartRepeatable(name: String, value: String): MultipartBody.Part =
        MultipartBody.Part.createFormData(name, value)

    /** The file's type comes from the content resolver, falling back to JPEG. */
    fun filePartFromUri(context: Context, name: String, uri: Uri, fileName: String): MultipartBody.Part {
        val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
        // The whole file is read into memory; if the resolver returns no stream, the part is sent
        // with zero bytes.
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
        // fileName becomes the part's filename in Content-Disposition, so the server sees that
        // name and not the Uri.
        return MultipartBody.Part.createFormData(name, fileName, bytes.toRequestBody(mime.toMediaTypeOrNull()))
    }
}
