/*
 * Posts a crear-plan request for a hallazgo, then reloads that hallazgo into shared state;
 * failures go to error.
 */
package art.abior.android.ui.marketing.estudios

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun crearPlan(
    hallazgoId: String, hallazgo: MutableState<Map<String, Any?>?>,
    error: MutableState<String?>, creandoPlan: MutableState<Boolean>
) {
    // The finally block clears creandoPlan after success, HTTP error or exception alike.
    try {
        val resp = withContext(Dispatchers.IO) { postCrearPlan(hallazgoId) }
        if (resp.isSuccessful) {
            // Refrescar
            val detail = withContext(Dispatchers.IO) { fetchHallazgoDetail(hallazgoId) }
            // If the reload fails, hallazgo keeps its previous value and no error is set.
            if (detail.isSuccessful) hallazgo.value = detail.body()
        } else error.value = "Error ${resp.code()}"
    } catch (e: Exception) { error.value = e.message } finally { creandoPlan.value = false }
}
