/*
 * Publishes a new social post from the composer's state as a multipart request. Single-value
 * fields go through MultipartHelpers.textParts, while poll options, images, artifacts and stations
 * become repeatable parts, and postPublicacion sends them on the IO dispatcher. On success it
 * shows a toast, clears the saved draft on IO, plays a long-press haptic and calls onPublished. A
 * failed response or an exception instead writes a message into error.
 */
package art.abior.android.ui.social

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import art.abior.android.BuildConfig
import art.abior.android.data.api.MultipartHelpers
import art.abior.android.data.local.DraftStore
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun publishCrearPublicacion(
    emp: String,
    encuestaListaValida: Boolean,
    encuestaOpcionesLimpias: List<String>,
    context: Context,
    haptics: HapticFeedback,
    onPublished: () -> Unit,
    submitting: MutableState<Boolean>,
    visibility: MutableState<String>,
    text: MutableState<String>,
    entidad: MutableState<String?>,
    encuestaOn: MutableState<Boolean>,
    encuestaPregunta: MutableState<String>,
    encuestaMultiple: MutableState<Boolean>,
    encuestaDuracionDias: MutableIntState,
    selectedUris: MutableState<List<Uri>>,
    artefactos: MutableState<List<String>>,
    estaciones: MutableState<List<String>>,
    draftStore: DraftStore,
    error: MutableState<String?>,
) {
    // Set before any work; the finally block resets it on every path, including exceptions.
    submitting.value = true
    try {
        val url = "${BuildConfig.API_BASE_URL}/api/social/publicaciones/"
        val fields = buildMap {
            put("emprendimiento", emp)
            put("visibility", visibility.value.lowercase())
            // Whitespace-only text is left out rather than sent as an empty field.
            if (text.value.trim().isNotEmpty()) put("text", text.value.trim())
            entidad.value?.let { put("entidad", it) }
            // Poll fields are sent only when the poll is on and the caller judged the list valid;
            // the same test gates the options below.
            if (encuestaOn.value && encuestaListaValida) {
                put("encuesta_pregunta", encuestaPregunta.value.trim().take(200))
                put("encuesta_allow_multiple", if (encuestaMultiple.value) "true" else "false")
                // Expiry is now plus the chosen day count, e.g. 7 days, sent as an ISO-8601
                // timestamp with offset.
                val expires = OffsetDateTime.now().plusDays(encuestaDuracionDias.intValue.toLong())
                put("encuesta_expires_at", expires.toString())
            }
        }
        val plain = MultipartHelpers.textParts(fields)
        val repeatableParts = buildList {
            if (encuestaOn.value && encuestaListaValida) {
                // At most 10 options are sent, each cut to 80 characters.
                encuestaOpcionesLimpias.take(10).forEach { opt ->
                    add(MultipartHelpers.textPartRepeatable("encuesta_opcion", opt.take(80)))
                }
            }
            // The first image is also sent as the single "imagen" field
            selectedUris.value.firstOrNull()?.let { uri ->
                add(MultipartHelpers.filePartFromUri(context, "imagen", uri, "pub_${UUID.randomUUID()}.jpg"))
            }
            // Every image, including the first, also gets an indexed field media_0, media_1 and so
            // on, in list order.
            selectedUris.value.forEachIndexed { i, uri ->
                add(MultipartHelpers.filePartFromUri(context, "media_$i", uri, "pub_${i}_${UUID.randomUUID()}.jpg"))
            }
            artefactos.value.forEach { add(MultipartHelpers.textPartRepeatable("artefacto", it)) }
            estaciones.value.forEach { add(MultipartHelpers.textPartRepeatable("estacion", it)) }
        }
        val resp = withContext(Dispatchers.IO) {
            postPublicacion(url, plain, repeatableParts)
        }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Publicado", Toast.LENGTH_SHORT).show()
            withContext(Dispatchers.IO) {
                clearPublicacionDraftAfterPublish(draftStore)
            }
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            onPublished()
        } else {
            // The body text is capped at 200 characters, and a missing body gives an empty suffix.
            val err = resp.errorBody()?.string().orEmpty().take(200)
            error.value = "Error ${resp.code()}: $err"
        }
    } catch (e: Exception) {
        error.value = "Error: ${e.message}"
    } finally {
        submitting.value = false
    }
}
