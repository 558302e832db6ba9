/*
 * Turns an edit form's field map and the selection states for one model type into an update body,
 * sends it through updateModel off the main thread, then, if an image was picked, shrinks it with
 * resizeAndCompress and uploads it as a multipart part. The image upload runs after the update and
 * whether or not the update succeeded. Toasts report each outcome, onBack runs only when the
 * update succeeds, and isSaving is cleared at the end.
 */
package art.abior.android.ui.shared

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream

/**
 * The Toast calls run in the calling coroutine's context, so this is meant to be called from a
 * main-thread coroutine.
 */
suspend fun saveEditedModel(
    modelType: String,
    context: Context,
    label: String,
    onBack: () -> Unit,
    fields: MutableState<Map<String, String>>,
    selectedEmpId: MutableState<String>,
    selectedArtefactoIds: MutableState<Set<String>>,
    selectedEstacionIds: MutableState<Set<String>>,
    selectedProcesoId: MutableState<String>,
    selectedSocioId: MutableState<String>,
    selectedRondaId: MutableState<String>,
    selectedFechaVenc: MutableState<String>,
    selectedPerfilIds: MutableState<Set<String>>,
    selectedCaminoIds: MutableState<Set<String>>,
    selectedCaminoetapaIds: MutableState<Set<String>>,
    selectedContenidoIds: MutableState<Set<String>>,
    selectedLeadPerfilId: MutableState<String>,
    selectedLeadEtapaId: MutableState<String>,
    selectedCaminoPerfilId: MutableState<String>,
    objectId: String,
    selectedImageUri: MutableState<Uri?>,
    isSaving: MutableState<Boolean>,
) {
    try {
        val defs = getFieldDefs(modelType)
        // Key sets come from the field definitions of modelType and decide how each string value
        // is converted below.
        val numericKeys = defs.filter { it.numeric }.map { it.key }.toSet()
        val decimalKeys = defs.filter { it.decimal }.map { it.key }.toSet()
        val booleanKeys = defs.filter { it.boolean }.map { it.key }.toSet()
        val fkKeys = defs.filter { it.fkEndpoint != null }.map { it.key }.toSet()
        val body = buildMap<String, Any?> {
            fields.value.forEach { (key, value) ->
                when {
                    key in listOf("mayor", "menor", "parche") -> put(key, value.toIntOrNull() ?: 0)
                    key in numericKeys -> put(key, value.toIntOrNull() ?: 0)
                    key in decimalKeys -> put(key, value.toDoubleOrNull() ?: 0.0)
                    key in booleanKeys -> put(key, value.toBooleanStrictOrNull() ?: true)
                    key in fkKeys -> put(key, value.ifBlank { null })
                    else -> put(key, value)
                }
            }
            // These puts come after the form fields, so they replace any same-named key that the
            // fields map already set.
            if (modelType == "artefacto" && selectedEmpId.value.isNotBlank())
                put("emprendimiento", selectedEmpId.value)
            if (modelType in listOf("procedpaso", "proceso", "procedimiento", "funcion")) {
                // Multi-select sets are sent as lists. An empty set is sent as an empty list, not
                // omitted.
                put("artefacto", selectedArtefactoIds.value.toList())
                put("estacion", selectedEstacionIds.value.toList())
            }
            if (modelType == "procedimiento")
                put("proceso", selectedProcesoId.value.ifBlank { null })
            if (modelType == "notaconv") {
                put("socio", selectedSocioId.value.ifBlank { null })
                put("ronda", selectedRondaId.value.ifBlank { null })
                put("fecha_vencimiento", selectedFechaVenc.value.ifBlank { null })
            }
            if (modelType == "dividendo") {
                put("socio", selectedSocioId.value.ifBlank { null })
                put("fecha", selectedFechaVenc.value.ifBlank { null })
            }
            if (modelType == "campana") {
                put("perfiles", selectedPerfilIds.value.toList())
                put("caminos", selectedCaminoIds.value.toList())
                put("caminoetapa", selectedCaminoetapaIds.value.toList())
                put("contenidos", selectedContenidoIds.value.toList())
            }
            if (modelType == "lead") {
                put("perfil", selectedLeadPerfilId.value.ifBlank { null })
                put("etapa", selectedLeadEtapaId.value.ifBlank { null })
            }
            if (modelType == "camino") {
                put("perfil", selectedCaminoPerfilId.value.ifBlank { null })
            }
        }
        val response = withContext(Dispatchers.IO) {
            updateModel(modelType, objectId, body)
        }
        // The update response is not checked before uploading. Entidad and emprendimiento store
        // the image under "logo", every other type under "imagen".
        selectedImageUri.value?.let { uri ->
            val imageBytes = withContext(Dispatchers.IO) { resizeAndCompress(context, uri) }
            val fieldName = if (modelType == "entidad" || modelType == "emprendimiento") "logo" else "imagen"
            val requestFile = imageBytes.toRequestBody("image/jpeg".toMediaType())
            val part = MultipartBody.Part.createFormData(fieldName, "image.jpg", requestFile)
            val imgResponse = withContext(Dispatchers.IO) {
                uploadImage(modelType, objectId, part)
            }
            // A null response from uploadImage shows no message.
            if (imgResponse != null && !imgResponse.isSuccessful) {
                Toast.makeText(context, "Error al subir imagen (${imgResponse.code()})", Toast.LENGTH_SHORT).show()
            }
        }
        // Only the main update decides success, so a failed image upload still closes the screen.
        if (response != null && response.isSuccessful) {
            Toast.makeText(context, "$label actualizado", Toast.LENGTH_SHORT).show()
            onBack()
        } else {
            Toast.makeText(context, "Error al guardar", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
    // Placed after the try/catch, so it runs on success, on failure and after a caught exception.
    isSaving.value = false
}

/**
 * Lee la imagen de [uri], la reduce para que su lado mayor no pase de 1280 px y la devuelve como
 * JPEG (calidad 85).
 */
private fun resizeAndCompress(context: Context, uri: Uri): ByteArray {
    // The first pass reads only the dimensions so the sample size can be chosen without decoding
    // the full image.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    context.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, bounds) }
    var sample = 1
    // Doubles the sample while halving again would still leave at least 1280 px. For 4000x3000:
    // 2000 ≥ 1280 gives 2, then 1000 < 1280 stops, so the decode is about 2000x1500.
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1280) sample *= 2
    val opts = BitmapFactory.Options().apply { inSampleSize = sample }
    val original = context.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, opts) }!!
    // The exact scale to 1280 px on the longer side: 1280/2000 = 0.64, giving 1280x960. Images
    // already within 1280 px are left unscaled.
    val scale = minOf(1f, 1280f / maxOf(original.width, original.height))
    val bitmap = if (scale < 1f) {
        Bitmap.createScaledBitmap(original, (original.width * scale).toInt(), (original.height * scale).toInt(), true)
    } else original
    return ByteArrayOutputStream().use { out ->
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
        out.toByteArray()
    }
}
