package art.abior.android.ui.artefactos

import art.abior.android.ui.tasks.toStatusPillError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pide el cambio de estado de la versión de prueba en `Dispatchers.IO` y
 * traduce la respuesta al texto de error de la píldora de estado vía
 * [toStatusPillError].
 */
internal suspend fun statusPillFor(
    testVersionId: String,
    newStatus: String,
): String? =
    withContext(Dispatchers.IO) {
        // Only the status request runs on the IO dispatcher; the mapping to the pill error text
        // runs afterwards, back on the caller's dispatcher.
        updateTestVersionStatusResponse(testVersionId, newStatus)
    }.toStatusPillError()
