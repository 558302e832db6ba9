/*
 * Marks a criterio as fulfilled on the server, sending only its id.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CriterioAceptacionDto

internal suspend fun fulfillCriterio(api: AbiorApi, c: CriterioAceptacionDto) =
    api.cumplirCriterio(c.id)
