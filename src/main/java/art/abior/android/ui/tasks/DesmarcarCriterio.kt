/*
 * Passes the criterion's id to the API's desmarcarCriterio call and returns its result.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CriterioAceptacionDto

private suspend fun desmarcarCriterio(api: AbiorApi, c: CriterioAceptacionDto) =
    api.desmarcarCriterio(c.id)
