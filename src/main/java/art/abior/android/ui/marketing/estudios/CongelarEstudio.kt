/*
 * Freezes a study through congelarEstudioRequest and, if that succeeds, stores the body of
 * detalleEstudioRequest in estudio. Failures and exceptions set errorMsg, and congelando is always
 * reset to false in the finally block.
 */
package art.abior.android.ui.marketing.estudios

import androidx.compose.runtime.MutableState

suspend fun congelarEstudio(
    estudioId: String,
    estudio: MutableState<Map<String, Any?>?>,
    errorMsg: MutableState<String?>,
    congelando: MutableState<Boolean>
) {
    try {
        val resp = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            congelarEstudioRequest(estudioId)
        }
        if (resp.isSuccessful) {
            val d = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                detalleEstudioRequest(estudioId)
            }
            // If the follow-up request fails, the old study stays in place and no error is set.
            if (d.isSuccessful) estudio.value = d.body()
        } else errorMsg.value = "Error ${resp.code()}"
    } catch (e: Exception) { errorMsg.value = e.message
    } finally { congelando.value = false }
}
