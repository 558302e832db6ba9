/*
 * Fetches the gafetes delegable to one agente; the return type is inferred from ApiClient.api.
 */
package art.abior.android.ui.agentes

import art.abior.android.data.api.ApiClient

suspend fun gafetesDelegablesAAgente(agenteId: String) =
    ApiClient.api.getGafetesDelegablesAAgente(agenteId)
