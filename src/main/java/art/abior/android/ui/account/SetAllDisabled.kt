package art.abior.android.ui.account

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Envía desactivar_todas al servidor; los errores se ignoran. */
internal suspend fun setAllDisabled(desactivarTodas: Boolean) {
    try {
        // Runs the request on the IO dispatcher; any exception is swallowed, so failures leave no
        // trace.
        withContext(Dispatchers.IO) { patchAllDisabled(desactivarTodas) }
    } catch (_: Exception) { }
}
