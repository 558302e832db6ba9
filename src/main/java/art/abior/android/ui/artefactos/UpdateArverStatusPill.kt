package art.abior.android.ui.artefactos

import art.abior.android.ui.tasks.toStatusPillError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Ejecuta [sendArverStatusUpdate] en el pool de IO y deja que `Response.toStatusPillError`
 * decida el mensaje que muestra la pill.
 */
internal suspend fun updateArverStatusPill(arverId: String, newStatus: String): String? =
    withContext(Dispatchers.IO) { sendArverStatusUpdate(arverId, newStatus) }.toStatusPillError()
