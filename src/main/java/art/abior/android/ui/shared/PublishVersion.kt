package art.abior.android.ui.shared

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import retrofit2.Response

/**
 * Publica una nueva versión, y en éxito limpia estado/refresca.
 * En un fallo (non-2xx) se muestra el código HTTP + los primeros 200
 * chars del `errorBody`; ante una excepción, su mensaje.
 */
internal suspend fun publishVersion(
    context: Context,
    publicar: suspend (String) -> Response<Map<String, Any?>>,
    notasInput: MutableState<String>,
    showPublishDialog: MutableState<Boolean>,
    versionesLoaded: MutableState<Boolean>,
    reloadTick: MutableState<Int>,
    publishing: MutableState<Boolean>,
) {
    try {
        val resp = requestPublish(publicar, notasInput)
        if (resp.isSuccessful) {
            // A missing or non-string label shows "?" rather than failing.
            val label = resp.body()?.get("version_label") as? String ?: "?"
            Toast.makeText(context, "Publicado v$label", Toast.LENGTH_SHORT).show()
            showPublishDialog.value = false
            notasInput.value = ""
            // Refrescar la lista reseteando el flag de carga
            versionesLoaded.value = false
            // Bumping the tick forces a new key even when the flag was already false, so the list
            // reloads.
            reloadTick.value += 1
        } else {
            val detailCrudo: String? =
                try {
                    // Reading the error body can itself throw; that failure becomes null so the
                    // "fallo" fallback shows instead of escaping to the outer catch.
                    resp.errorBody()?.string()?.take(200)
                } catch (_: Exception) {
                    null
                }
            val msg = "Error ${resp.code()}: ${detailCrudo ?: "fallo"}"
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    } finally {
        // Runs on every path, including an exception, so the publishing flag always drops and the
        // action can be retried.
        publishing.value = false
    }
}
