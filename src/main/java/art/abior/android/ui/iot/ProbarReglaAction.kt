package art.abior.android.ui.iot

import androidx.compose.runtime.MutableState
import art.abior.android.data.model.ReglaDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Shows the rule test result (or the HTTP code / exception message) in the error state.
internal suspend fun probarReglaAction(
    regla: ReglaDto,
    errorState: MutableState<String?>,
) {
    try {
        // Network call runs on the IO dispatcher so the caller's thread, often the main one, is
        // not blocked.
        val resp = withContext(Dispatchers.IO) { probarReglaRequest(regla) }
        // A null body, e.g. on a non-2xx response, falls back to showing only the status code.
        val msg = resp.body()?.let {
            "valor=${it.valorEvaluado}, cumple=${it.cumpleCondicion}, dispararia=${it.seDispararia}"
        } ?: "HTTP ${resp.code()}"
        errorState.value = msg
    } catch (e: Exception) {
        // A null message becomes the text "null" rather than clearing the state.
        errorState.value = e.message.toString()
    }
}
