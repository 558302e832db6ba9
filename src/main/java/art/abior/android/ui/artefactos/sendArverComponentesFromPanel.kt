/*
 * Sends an arver update whose body holds only the componentes list. saveArverComponentesFromPanel
 * runs it on the IO dispatcher and checks the status.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

// Sendet Komponentenänderungen an einen Artefakt (Arver)
internal suspend fun sendArverComponentesFromPanel(api: AbiorApi, arverId: String, newIds: List<String>): Response<Map<String, Any?>> {
    return api.updateArver(arverId, mapOf("componentes" to newIds))
}
