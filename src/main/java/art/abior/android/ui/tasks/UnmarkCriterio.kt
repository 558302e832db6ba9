/*
 * Clears a criterio's fulfilled mark on the server, sending only its id.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CriterioAceptacionDto

internal suspend fun unmarkCriterio(api: AbiorApi, c: CriterioAceptacionDto) =
    api.desmarcarCriterio(c.id)
